import grails.gorm.annotation.Entity

@Entity
class Ticket {

    /**
     * Codes kept in status; statusAsString maps 0, 1 and 2 to the labels New, Assigned and Closed.
     */
    static final Integer STATUS_NEW = 0
    static final Integer STATUS_ASSIGNED = 1
    static final Integer STATUS_CLOSED = 2

    Tenant tenant

    Date createdDate
    Date assignedDate
    Date closedDate

    String subject
    String detail

    Integer status

    TicketRespondent respondent

    AppUser closedByUser

    /**
     * A ticket may lack a respondent and its assigned or closed details, but subject and detail
     * must be non-blank, and detail is capped at 4000 characters.
     */
    static constraints = {
        subject blank: false
        detail blank: false, maxSize: 4000
        assignedDate nullable: true
        closedDate nullable: true
        respondent nullable: true
        closedByUser nullable: true
    }

    static hasMany = [ ticketMessages:TicketMessage ]

    /**
     * Any status outside the three codes, for example 3, yields null rather than a label.
     */
    String statusAsString() {
        if (status == STATUS_NEW) {
            return 'New'
        } else if (status == STATUS_ASSIGNED) {
            return 'Assigned'
        } else if (status == STATUS_CLOSED) {
            return 'Closed'
        } else {
            return null
        }
    }

    String toString() {
        return "Ticket : $id"
    }

}
