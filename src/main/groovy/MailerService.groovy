/**
 * Holds a transactional flag set to true; its only method has an empty body.
 */
class MailerService {

	boolean transactional = true

    def serviceMethod() {

    }
}
