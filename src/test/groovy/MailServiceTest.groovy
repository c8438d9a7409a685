import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import org.grails.mail.MailService
import org.junit.Test

class MailServiceTest {
    @Test void sendMailDeliversToAndBcc() {
        def smtp = new GreenMail(new ServerSetup(0, '127.0.0.1', 'smtp'))
        smtp.start()
        try {
            def service = new MailService()
            service.mailSender.host = '127.0.0.1'
            service.mailSender.port = smtp.smtp.port
            service.sendMail {
                to 'a@company.example'
                bcc(['b@company.example', 'c@company.example'] as String[])
                from 'info@company.example'
                subject 'Hello'
                body 'World'
            }
            def received = smtp.receivedMessages
            assert received.size() == 3
            assert received.every { it.subject == 'Hello' && it.content.toString().trim() == 'World' }
        } finally {
            smtp.stop()
        }
    }
}
