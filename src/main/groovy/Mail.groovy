import grails.gorm.annotation.Entity

/**
 * The SMTP server the application mails through; BootStrap seeds it and mail/config edits it.
 */
@Entity
class Mail {
    String host
    String port
    String username
    String password

    static constraints = {
        host blank: false
        port blank: false
        username nullable: true
        password nullable: true
    }
}
