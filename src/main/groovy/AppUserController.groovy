/*
 * Handles user accounts: login and logout, listing and editing users, and a two-step password
 * reset. Login stores the matched AppUser in session.appUser and a role-specific HTML menu string
 * in session.menu, and later actions read both. sendKey emails a code and stores it on the user;
 * sendCode checks that code, stores a new generated password and emails it. Before each email is
 * sent, the SMTP settings from Mail record 1 are copied onto mailService.mailSender. Create,
 * update and delete write an Audit row through audit.
 */
import java.security.SecureRandom
import org.grails.mail.MailService

class AppUserController {

	
	/**
	 * Injected mail service; sendKey and sendCode overwrite its sender host, port and credentials
	 * just before each send.
	 */
	MailService mailService
	
	/**
	 * Forwards all request params, such as max or offset, on to list.
	 */
	def index = { redirect(action: list, params: params) }
	
	/**
	 * Grails accepts only POST for these actions, so a GET to delete, save or update is refused.
	 */
	def allowedMethods = [delete: 'POST', save: 'POST', update: 'POST']
	
	def deny = {
		render(view:'denied')
	}
	/**
	 * Returns one HTML string of list items. login calls it once and stores the result in
	 * session.menu, so the profile link's user id and uri are those of the login request.
	 */
	def contentmanagerMenu =  {
		"  <li><a href='/mytms/structure/list'>Home</a></li>" +
		"  <li><a href='/mytms/search/index'>Search</a></li>" +
		"  <li><a href='/mytms/appUser/edit/${session.appUser?.id}?uri=${request.uri}'>Profile</a></li>" +
		"  <li><a href='/mytms/message/list'>Messages</a></li>" +
		"  <li><a href='/mytms/brewsoft/about'>About MyTMS</a>" +
		"\t\t<ul><li><a href='http://www.software.example' target='_blank'>" +
		" \t\t<div style='font-size:16px;font-weight:bold'>MyTMS Basic</div>" +
		" \t\t<p>&nbsp;</p><div style='font-weight:normal'>Version: 1.4.0</div>" +
		" \t\t<div style='font-weight:normal'>Build id: I20090427</div>" +
		" \t\t<p>&nbsp;</p><div id='${Math.random()}' style='font-weight:normal'>Copyright Example Software Ltd</div><p>&nbsp;</p>" +
		"  </a></li></ul></li>"
	}

	/**
	 * The tenant link shows the tenant's toString; with no tenant the safe navigation puts the
	 * text null into the link.
	 */
	def tenantMenu = {
		" <li><a href='/mytms/tenant/show/${session.appUser?.tenant?.id}'>${session.appUser?.tenant}</a></li>" +
		"  <li><a href='/mytms/appUser/edit/${session.appUser?.id}?uri=${request.uri}'>Profile</a></li>" +
		"  <li><a href='/mytms/ticket/list'>Tickets</a></li>" +
		"  <li><a href='/mytms/brewsoft/about'>About MyTMS</a>" +
		"\t\t<ul><li><a href='http://www.software.example' target='_blank'>" +
		" \t\t<div style='font-size:16px;font-weight:bold'>MyTMS Basic</div>" +
		" \t\t<p>&nbsp;</p><div style='font-weight:normal'>Version: 1.4.0</div>" +
		" \t\t<div style='font-weight:normal'>Build id: I20090427</div>" +
		" \t\t<p>&nbsp;</p><div id='${Math.random()}' style='font-weight:normal'>Copyright Example Software Ltd</div><p>&nbsp;</p>" +
		"  </a></li></ul></li>"
	}

	/**
	 * Same entries as the content manager menu plus Tickets and an Admin submenu of management
	 * pages.
	 */
	def adminMenu = {
		"  <li><a href='/mytms/structure/list'>Home</a></li>" +
		"  <li><a href='/mytms/search/index'>Search</a></li>" +
		"  <li><a href='/mytms/ticket/list'>Tickets</a></li>" +
		"  <li><a href='/mytms/appUser/edit/${session.appUser?.id}?uri=${request.uri}'>Profile</a></li>" +
		"  <li><a href='/mytms/message/list'>Messages</a></li>" +
		"  <li><a style='font-weight:bold;' href='#'>Admin</a>" +
		"    <ul>" +
		"      <li><a href='/mytms/appUser/list'>Manage Users</a></li>" +
		"      <li><a href='/mytms/tenant/create?uri=${request.uri}'>New Tenant</a></li>" +
		"      <li><a href='/mytms/tenant/list?uri=${request.uri}'>Manage Tenant</a></li>" +
		"      <li><a href='/mytms/property/edit?uri=${request.uri}'>Edit Property Info</a></li>" +
		"      <li><a href='/mytms/ticketRespondent/list'>Manage Ticket Respondents</a></li>" +
		"      <li><a href='/mytms/mail/config'>SMTP Configuration</a></li>" +
		"    </ul>" +
		"  </li>" +
		"  <li><a href='/mytms/brewsoft/about'>About MyTMS</a>" +
		"\t\t<ul><li><a href='http://www.software.example' target='_blank'>" +
		" \t\t<div style='font-size:16px;font-weight:bold'>MyTMS Basic</div>" +
		" \t\t<p>&nbsp;</p><div style='font-weight:normal'>Version: 1.4.0</div>" +
		" \t\t<div style='font-weight:normal'>Build id: I20090427</div>" +
		" \t\t<p>&nbsp;</p><div id='${Math.random()}' style='font-weight:normal'>Copyright Example Software Ltd</div><p>&nbsp;</p>" +
		"  </a></li></ul></li>"
	}

	/**
	 * GET clears the session user and shows the form; any other method treats the request as a
	 * login attempt matching both username and password.
	 */
	def login = {
		if (request.method == 'GET') {
			session.appUser = null
			new AppUser()
			return
		}
		def appUser = AppUser.findByUserNameAndPassword(params.userName,params.password)
		
		if(appUser) {
			session.appUser = appUser
			
			// The menu is chosen by group id; a group matching none of the three leaves whatever
			// session.menu already held.
			if(appUser.appGroup.id == Constants.ADMINISTRATOR) {
				session.menu = adminMenu()
						
			} else if(appUser.appGroup.id == Constants.CONTENT_MANAGER) {
				session.menu = contentmanagerMenu()
							
			} else if (appUser.appGroup.id == Constants.TENANT) {
				session.menu = tenantMenu()
			}
			
			// Saved original request params are replayed as the redirect target when present,
			// otherwise the user lands on the structure list.
			def redirectParams = session.originalRequestParams ?: [controller:'structure']
			
			// Tenants always go to their own tenant page, whatever was saved in
			// originalRequestParams.
			if(appUser.appGroup?.id == Constants.TENANT) {
				def tenant = Tenant.get(appUser.tenant.id)
				redirect(controller:'tenant', action:show,id:tenant.id)
				return [tenant:tenant]
			} else {	
				redirect(redirectParams)
			}
		} else {
			// No redirect here, so the login view renders again and shows this message.
			flash.message = "Please enter a valid Username and Password"
		}
	}
	
	/**
	 * Only appUser is cleared; session.menu keeps its value until the next login sets it.
	 */
	def logout = {
		session.appUser	= null
		flash.message = "Successfully logged out"
		redirect(action:login)
	}
	
	/**
	 * The app-name prefix is stripped because redirect(uri:) adds the context itself. For example,
	 * if app.name is mytms, then /mytms/structure/list becomes /structure/list. A prevuri
	 * containing deny is ignored so cancel does not return to the denied page.
	 */
	def cancel = {
		
		if(params.prevuri && !params.prevuri.contains("deny")) {
			redirect(uri:params.prevuri.replace("/${grailsApplication.metadata['app.name']}",""))
		} else if(session.appUser.appGroup.id == Constants.ADMINISTRATOR) {
			redirect(action:list)
		} else if(session.appUser.appGroup.id == Constants.CONTENT_MANAGER) {
			redirect(controller:'structure', action:list)
		} else {
			redirect(controller:'tenant', action:show,id:session.appUser?.tenant?.id)
		}
	}
	
	
	/**
	 * Defaults the page size to 10; all params go to list, so offset and sort also apply.
	 */
	def list = {
		if(!params.max) params.max = 10
		[ appUserList: AppUser.list( params ) ]
	}
	
	def show = {
		def appUser = AppUser.get( params.id )
		
		if(!appUser) {
			flash.message = "User not found with id ${params.id}"
			redirect(action:list)
		} else { return [ appUser : appUser ] }
	}
	
	def delete = {
		def appUser = AppUser.get( params.id )
		if(appUser) {
			appUser.delete()
			// The deleted object is still in memory, so its toString and id can be logged after
			// delete.
			audit("Delete User: "+appUser+", ID: "+appUser?.id,session.appUser?.userName)
			flash.message = "User ${appUser} deleted"
			redirect(action:list)
		}
		else {
			flash.message = "AppUser not found with id ${params.id}"
			redirect(action:list)
		}
	}
	
	/**
	 * The model also carries the user's tenant; a user without a tenant gets a lookup with a null
	 * id.
	 */
	def edit = {
		def appUser = AppUser.get( params.id )
		
		if(!appUser) {
			flash.message = "User not found with id ${params.id}"
			redirect(action:list)	
			[tenant:Tenant.get(appUser?.tenant?.id)]
		} else {
			return [ appUser : appUser,tenant:Tenant.get(appUser.tenant?.id) ]
		}
	}
	
	def update = {
		def appUser = AppUser.get( params.id )
		
		if ( session.appUser.appGroup.id != Constants.ADMINISTRATOR && session.appUser.id !=  appUser?.id)  {
			flash.message = "Permission denied."
			redirect(action:list)
		} else {
			// The stored password is read before binding because binding params may overwrite
			// appUser.password.
			def oldPassword = appUser?.password
			if(appUser) {
				// only administrators may change a user's group or tenant
				appUser.properties = session.appUser.appGroup.id == Constants.ADMINISTRATOR ? params :
						params.findAll { !(it.key in ['appGroup', 'appGroup.id', 'tenant', 'tenant.id']) }
				
				// Checked in order: old password equals the stored one, new one is not whitespace
				// only, confirmation matches. An empty newPassword is false in Groovy, so it skips
				// these checks and keeps the old password.
				if(appUser.newPassword ) {
					if (appUser.oldPassword != oldPassword) {
						flash.message = "Invalid Old Password"
						render(view:'edit',model:[appUser:appUser])
						return
					} else if(appUser.newPassword.trim().size() == 0) {
						flash.message = "Passwords cannot be blank."
						render(view:'edit',model:[appUser:appUser])
						return
					} else if(appUser.newPassword != appUser.confirmPassword) {
						flash.message = "Passwords did not match."
						render(view:'edit',model:[appUser:appUser])
						return
					} else {
						appUser.password = appUser.newPassword
					}
				} else {
					// Restores the stored value so a bound password field cannot change it without
					// the checks above.
					appUser.password = oldPassword
				}
				
				
				if(!appUser.hasErrors() && appUser.save()) {
					audit("Update User: "+appUser+", ID: "+appUser?.id,session.appUser?.userName)
					flash.message = "User ${appUser} updated"
					
					// Redirect order: back to edit when a usable prevuri was posted, then by the
					// session user's group; administrators also return to edit.
					if(params.prevuri && !params.prevuri.contains("deny")) {
						redirect(action:edit,id:appUser.id)
						
					} else if(session.appUser.appGroup.id == Constants.CONTENT_MANAGER) {
						redirect(controller:'structure', action:list)
					} else if(session.appUser.appGroup.id == Constants.TENANT) {
						redirect(controller:'tenant', action:show,id:session.appUser?.tenant?.id)
					} else {
						redirect(action:edit,id:appUser.id)
					}
				} else {
					render(view:'edit',model:[appUser:appUser,tenant:Tenant.get(appUser.tenant?.id)])
				}
			} else {
				flash.message = "User not found with id ${params.id}"
				// Redirects to edit with the same id, and edit then sends the user on to list with
				// its own message.
				redirect(action:edit,id:params.id)
			}
		}
		
	}
	
	/**
	 * Pre-fills a new user from params for the form; nothing is saved here.
	 */
	def create = {
		def appUser = new AppUser()
		appUser.properties = params
		return ['appUser':appUser]
	}
	
	def save = {
		def appUser = new AppUser(params)
		
		if(appUser.password != appUser.confirmPassword) {
			flash.message = "Passwords did not match."
			render(view:'create',model:[appUser:appUser])
		} else {
			if(!appUser.hasErrors() && appUser.save()) {
				// The id in the audit text is the one assigned by the preceding save.
				audit("Create User: "+appUser+", ID: "+appUser?.id,session.appUser?.userName)
				flash.message = "User ${appUser} created"
				redirect(action:list)
			} else {
				render(view:'create',model:[appUser:appUser])
			}
		}
	}
	
	
	/**
	 * a is the activity text and u the acting username; the result of save is not checked.
	 */
	def audit = { a,u ->
		new Audit(entryDate:new Date(),activity:a,username:u).save()
	}
	
	
	/**
	 * Second reset step. userId comes from the sendKey form, and new Long throws when it is
	 * missing or not numeric.
	 */
	def sendCode = {
	
		def appUser = AppUser.get(new Long(params.userId))
		if (appUser)  {
			// The code must be non-null and equal. It is set to null below, so each code works
			// only once.
			if(appUser.sequrityCode && appUser.sequrityCode == params.code) {
				
				flash.message = "An email has been sent to '"+appUser.emailAddress+"' containing your new password."
				
				def mail = Mail.get(1)
			
				mailService.mailSender.host = mail.host
				// The port is converted with new Integer, so a non-numeric stored port throws
				// here.
				mailService.mailSender.port = new Integer(mail.port)
				mailService.mailSender.username = mail.username
				mailService.mailSender.password = mail.password
				
				// The new password is saved before the email; if save fails, nothing is sent and
				// the user must request a new code.
				def password = generatePassword()
				appUser.password = password
				appUser.sequrityCode = null
				if(!appUser.save()) {
					flash.message = "An error has occurred that requires you to generate a new Code.  Sorry for the inconvenience."
					redirect(action:forgotPass)
					return
				}
				def msgbody = 
					"----------------------------------------------------------------------------------------\n\n\n" +
					"Dear ${appUser.toString()},\n\n" +
					"We have successfully reset your password to MyTMS.\n" +
					"Your new password is: ${password} \n\n" +
					"Please remember to change your password after logging in,\n" +
					"and that your password is case-sensitive\n\n\n\n\n" +
					"----------------------------------------------------------------------------------------\n" +
					"Tenant Management System Basic\n" +
					"Copyright Example Software Ltd\n" +
					"\n"
				mailService.sendMail {
					to appUser.emailAddress
					subject "MyTMS New Password"
					body msgbody
				}
				
				redirect(action:login)
			} else {
				flash.message = "You have entered an invalid code."
				render(view:'sendKey',model:[appUser:appUser])
			}
			
		} else {
			flash.message = "An error has occurred that requires you to generate a new Code.  Sorry for the inconvenience."
			redirect(action:forgotPass)
		}
	}

	
	/**
	 * Renders the forgotPass view, with no model, as the start of the reset.
	 */
	def forgotPass = {
	}
	
	// random 8-character base-36 string, used for passwords and reset codes
	def generatePassword() { 
		// Takes the absolute value of a random long and writes it in base 36, keeping the first 8
		// characters. A value below 36^7 has fewer than 8 digits, and substring then throws
		// StringIndexOutOfBoundsException.
		return Long.toString(Math.abs(new SecureRandom().nextLong()), 36).substring(0,8) 
	}
	
	/**
	 * First reset step: the username must exist and its stored email must equal the one entered.
	 */
	def sendKey= {
		
		def appUser = AppUser.findByUserName(params.userName)
		if (appUser) {
			if(appUser.emailAddress == params.email) {
				
				def code = generatePassword()
				
				
				flash.message = "An email has been sent to '"+params.email+"' containing your code."
				def msgbody = 
					"----------------------------------------------------------------------------------------\n\n\n" +
					"Dear ${appUser.firstName} ${appUser.lastName},\n\n" +
					"You have recently requested that your password be reset for \n" +
					"MyTMS. Please note that this does not change the \n" +
					"password for any other accounts. As a security measure,\n" +
					"your password has NOT been reset yet. To actually reset your password,\n" +
					"you must enter the following code when resetting your password: \n\n" +
					"${code} \n\n" +
					"Please remember to change your password after logging in, and that your\n" +
					"password is case-sensitive. This password reset code is a one-time code. \n" +
					"The next time you reset your password, the code will change.\n\n" +
					"If you do not wish to reset your password, simply discard this email.\n" +
					"Please let us know if you have further questions regarding your account.\n\n" +
					"----------------------------------------------------------------------------------------\n" +
					"Tenant Management System Basic\n" +
					"Copyright Example Software Ltd\n" +
					"\n"
				// The code is saved before the email so that sendCode can compare it; each new
				// request replaces any earlier code.
				appUser.sequrityCode = code
				if(!appUser.save()) {
					flash.message = "An error has occurred that requires you to generate a new Code.  Sorry for the inconvenience."
					redirect(action:forgotPass)
					return
				}
				
				
				def mail = Mail.get(1)
				mailService.mailSender.host = mail.host
				mailService.mailSender.port = new Integer(mail.port)
				mailService.mailSender.username = mail.username
				mailService.mailSender.password = mail.password
				
				mailService.sendMail {
					to appUser.emailAddress
					subject "MyTMS Password Assistance"
					body msgbody
				}
				
				
				// Returns the user to the sendKey view, which passes userId and the entered code
				// on to sendCode.
				[appUser:appUser]
			} else {
				flash.message = "You have provided the wrong email address"
				redirect(action:forgotPass)
			}
		} else {
			flash.message = "'"+params.userName+"' is not a valid user"
			redirect(action:forgotPass)
		}
	}
}
