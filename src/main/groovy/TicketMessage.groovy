import grails.gorm.annotation.Entity

/**
 * Holds one message written on a ticket, owned by that Ticket, whose saves and deletes cascade to
 * it.
 */
@Entity
class TicketMessage {
   AppUser author
   Date createdDate
   String detail  
   static belongsTo = Ticket
   Ticket ticket
   /**
    * Validation rejects a blank detail or one longer than 1000 characters.
    */
   static constraints = {
        detail(blank:false, maxSize:1000)
   }  
   
   String toString(){
       "TicketMessage : ${id}"
   }
}
