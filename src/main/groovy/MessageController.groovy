/*
 * Grails controller that composes, stores and emails messages to tenants, where a message is aimed
 * at a property, structure, level, unit or a single tenant. The create actions build a message
 * through getNewMessage, which attaches the session user and looks up recipient ids from the
 * request. The message is then either saved as a draft or marked sent and handed to sendMessage.
 * sendMessage resolves tenant addresses, loads the server settings into the shared mail sender and
 * sends one email. list keeps the chosen status filter and the total count in the session between
 * requests, for paging.
 */
import org.hibernate.SessionFactory
import org.grails.mail.MailService

class MessageController {
	SessionFactory sessionFactory
	def index = { redirect(action:list,params:params) }
	MailService mailService

	// the delete, save and update actions only accept POST requests
	def allowedMethods = [delete:'POST', save:'POST', update:'POST']
 
	def create = {
		def message = getNewMessage(params)
		return [message: message]
	}
	
	/**
	 * Saves with a creation time only. On success createRedirect returns the user to the page of
	 * the recipient entity named in params; on validation failure the create form is shown again
	 * with errors.
	 */
	def createDraft = {
		def message = getNewMessage(params)
		message.createdDate = new Date()
		message.status = Message.STATUS_DRAFT
		if(!message.hasErrors() && message.save()) {
			flash.message = 'Message draft saved'
			createRedirect(params)
		}
		else {
			render(view:'create',model:[message:message])
		}
	}
	
	/**
	 * The sent date equals the created date. Mail goes out only after save succeeds, so a message
	 * that fails validation is never emailed.
	 */
	def createSend = {
		def message = getNewMessage(params)
		message.createdDate = new Date()
		message.sentDate = message.createdDate
		message.status = Message.STATUS_SENT
		if(!message.hasErrors() && message.save()) {
			sendMessage(message)
			flash.message = 'Message sent'
			createRedirect(params)
		}
		else {
			render(view:'create',model:[message:message])
		}
	}
	
	/**
	 * The status filter lives in the session. The first visit defaults to drafts, and any
	 * non-empty messageStatus parameter replaces it. After one request with ?messageStatus=X,
	 * later requests without the parameter still list X. Pages default to 10 rows, newest first,
	 * and listSize is the total count for that status, not the page length.
	 */
	def list = {
		if (session.messageStatus == null) {
			session.messageStatus = Message.STATUS_DRAFT
		}
		if (params.messageStatus != null && params.messageStatus != "") {
			session.messageStatus = params.messageStatus
		}
		if(!params.max) params.max = 10
		if(!params.offset) params.offset = 0
		if(!params.sort) params.sort = "createdDate"
		if(!params.order) params.order = "desc"
		def results = Message.findAllByStatus(session.messageStatus, params)
		session.listSize = Message.countByStatus(session.messageStatus)
		[messageList: results]
	}
	
	def saveDraft = {
		def message = Message.get( params.id )
		if(message) {
			// Binds the submitted form fields onto the stored draft before validating.
			message.properties = params
			if(!message.hasErrors() && message.save()) {
				flash.message = "Message draft saved"
				redirect(action:list)
			}
			else {
				render(view:'show',model:[message:message])
			}
		}
		else {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:edit,id:params.id)
		}
	}

	/**
	 * Turns an existing draft into a sent message stamped with the current time; the email is sent
	 * only once the save succeeds.
	 */
	def sendDraft = {
		def message = Message.get( params.id )
		if(message) {
			message.properties = params
			message.sentDate = new Date()
			message.status = Message.STATUS_SENT
			if(!message.hasErrors() && message.save()) {
				sendMessage(message)
				
				flash.message = "Message sent"
				redirect(action:list)
			}
			else {
				render(view:'show',model:[message:message])
			}
		}
		else {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:edit,id:params.id)
		}
	}
	
	/**
	 * Builds a new message by copying the original's properties, then lets any recipientX.id
	 * parameters replace its recipients.
	 */
	def resend = {
		def originalMessage = Message.get( params.id )
		def message = new Message()
		if (originalMessage) {
			message.properties = originalMessage.properties
		}
		if (params.recipientProperty?.id) {
		message.recipientProperty = Property.get(params.recipientProperty?.id)
		}
		if (params.recipientStructure?.id) {
		message.recipientStructure = Structure.get(params.recipientStructure?.id)
		}
		if (params.recipientLevel?.id) {
		message.recipientLevel = Level.get(params.recipientLevel?.id)
		}
		if (params.recipientUnit?.id) {
		message.recipientUnit = Unit.get(params.recipientUnit?.id)
		}
		if (params.recipientTenant?.id) {
		message.recipientTenant = Tenant.get(params.recipientTenant?.id)
		}
		if(originalMessage) {
			// Binds the request over the copy, then clears the id so save inserts a new row
			// instead of updating the original, and resets both timestamps to now.
			message.properties = params
			message.id = null
			message.createdDate = new Date()
			message.sentDate = message.createdDate
			message.status = Message.STATUS_SENT
			if(!message.hasErrors() && message.save()) {
				sendMessage(message)
				
				flash.message = "Message sent"
				redirect(action:list)
			}
			else {
				render(view:'show',model:[message:message])
			}
		}
		else {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:edit,id:params.id)
		}
	}
 
	def save = {
		def message = new Message(params)
		if(!message.hasErrors() && message.save()) {
			flash.message = "Message ${message.id} created"
			redirect(action:show,id:message.id)
		}
		else {
			render(view:'create',model:[message:message])
		}
	}
 
	def show = {
		def message = Message.get( params.id )

		if(!message) {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:list)
		}
		else { return [ message : message ] }
	}
 
	def delete = {
		def message = Message.get( params.id )
		if(message) {
			message.delete()
			flash.message = "Message ${params.id} deleted"
			redirect(action:list)
		}
		else {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:list)
		}
	}
 
	def edit = {
		def message = Message.get( params.id )

		if(!message) {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:list)
		}
		else {
			return [ message : message ]
		}
	}
 
	def update = {
		def message = Message.get( params.id )
		if(message) {
			message.properties = params
			if(!message.hasErrors() && message.save()) {
				flash.message = "Message ${params.id} updated"
				redirect(action:show,id:message.id)
			}
			else {
				render(view:'edit',model:[message:message])
			}
		}
		else {
			flash.message = "Message not found with id ${params.id}"
			redirect(action:edit,id:params.id)
		}
	}
	
	/**
	 * Only the first non-null target is used, in the order property, structure, level, unit,
	 * tenant. Broader targets join down through structure, level and unit to tenant, and distinct
	 * drops repeated addresses of tenants holding several units. Unit and tenant give a single
	 * address string, and a null or empty address leaves toList null, so nothing is sent.
	 */
	def sendMessage(message) {
		def toList = null
		if (message.recipientProperty) {
			def query = sessionFactory.getCurrentSession().createQuery("select distinct tenant.emailAddress from Property as property, Structure as structure, Level as level, Unit as unit, Tenant as tenant where property.id = ?0 and property.id = structure.property.id and  structure.id = level.structure.id and level.id = unit.level.id and unit.tenant.id=tenant.id")
			query.setLong(0, message.recipientProperty.id)
			toList = (String[]) query.list()
		}
		else if (message.recipientStructure) {
			def query = sessionFactory.getCurrentSession().createQuery("select distinct tenant.emailAddress from Structure as structure, Level as level, Unit as unit, Tenant as tenant where structure.id = ?0 and structure.id = level.structure.id and level.id = unit.level.id and unit.tenant.id=tenant.id")
			query.setLong(0, message.recipientStructure.id)
			toList = (String[]) query.list()
		}
		else if (message.recipientLevel) {
			def query = sessionFactory.getCurrentSession().createQuery("select distinct tenant.emailAddress from Level as level, Unit as unit, Tenant as tenant where level.id = ?0 and level.id = unit.level.id and unit.tenant.id=tenant.id")
			query.setLong(0, message.recipientLevel.id)
			toList = (String[]) query.list()
		}
		else if (message.recipientUnit) {
			if (message.recipientUnit.tenant && message.recipientUnit.tenant.emailAddress && message.recipientUnit.tenant.emailAddress != '') {
				toList = message.recipientUnit.tenant.emailAddress
			}
		}
		else if (message.recipientTenant) {
			if (message.recipientTenant.emailAddress && message.recipientTenant.emailAddress != '') {
				toList = message.recipientTenant.emailAddress
			}
		}
		if (toList) {
			// Server settings come from the Mail row with id 1 and the sender address from the
			// Property row with id 1. They are copied onto the shared mailSender before every
			// send, with the stored port turned into an Integer.
			def mail = Mail.get(1)
			def property = Property.get(1)
			mailService.mailSender.host = mail.host
			mailService.mailSender.port = new Integer(mail.port)
			mailService.mailSender.username = mail.username
			mailService.mailSender.password = mail.password
			mailService.sendMail {
		    	// All recipients go in bcc, so no recipient sees the others' addresses.
		    	bcc toList
		    	subject message.subject
		    	from property.emailAddress
		    	body message.body
		    }
		}
	}
	
	/**
	 * Builds an unsaved message from params, reading recipient ids under property.id, structure.id
	 * and so on, not the recipientX.id keys that resend uses. Each id present is looked up and
	 * absent ones leave the field null. Several recipients can be set at once, and sendMessage
	 * then uses the first in its order.
	 */
	def getNewMessage(params) {
		def message = new Message(params)
		message.appUser = session.appUser
		if (params.property?.id) {
		message.recipientProperty = Property.get(params.property?.id)
		}
		if (params.structure?.id) {
		message.recipientStructure = Structure.get(params.structure?.id)
		}
		if (params.level?.id) {
		message.recipientLevel = Level.get(params.level?.id)
		}
		if (params.unit?.id) {
		message.recipientUnit = Unit.get(params.unit?.id)
		}
		if (params.tenant?.id) {
		message.recipientTenant = Tenant.get(params.tenant?.id)
		}
		
		return message
	}
	
	/**
	 * Picks the redirect from the same parameter keys as getNewMessage. A property target leads to
	 * the structure list, while the other targets lead to the show page of that entity, passing
	 * its id.
	 */
	def createRedirect(params) {
		if (params.property?.id) {
		redirect(controller:'structure', action:list)
		}
		if (params.structure?.id) {
		redirect(controller:'structure', action:show,id: params.structure?.id, params:['structure.id':params.structure?.id])
		}
		if (params.level?.id) {
		redirect(controller:'level', action:show,id: params.level?.id, params:['level.id':params.level?.id])
		}
		if (params.unit?.id) {
		redirect(controller:'unit', action:show,id: params.unit?.id, params:['unit.id':params.unit?.id])
		}
		if (params.tenant?.id) {
		redirect(controller:'tenant', action:show,id: params.tenant?.id, params:['tenant.id':params.tenant?.id])
		}
	}
}
