/*
 * Drives the forgotten-password flow end to end over HTTP against an in-process GreenMail SMTP
 * server. The admin first saves the local server as the app's SMTP settings. An anonymous client
 * then asks for a key, and the test reads the mailed security code from the stored user. It
 * submits a wrong code and then the right one, pulls the new password out of the second mail and
 * logs in with it. Mail counts in the asserts show which steps send nothing.
 */
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

class MailJobsTest {
    static Web admin = Web.as('admin', 'admin')
    /**
     * The tests always read the port back through smtp.smtp.port rather than using the 0 given
     * here.
     */
    static GreenMail smtp = new GreenMail(new ServerSetup(0, '127.0.0.1', 'smtp'))

    @BeforeClass static void start() {
        smtp.start()
        // Gives the SMTP server the login that the first test saves as the app's mail credentials.
        smtp.setUser('mj@user.example', 'mj-user', 'mj-pass')
        // The user whose password is reset; its email address must match the one posted to
        // sendKey.
        AccessTest.user('mj-forgot', 2, [emailAddress: 'forgot@user.example'])
    }

    @AfterClass static void stop() { smtp.stop() }

    static String body(int i) { smtp.receivedMessages[i].content.toString() }

    @Test void settingsSavedAndPasswordResetByMailedCode() {
        admin.post('/mail/save', [host: '127.0.0.1', port: smtp.smtp.port, username: 'mj-user', password: 'mj-pass'])
        assert admin.location.endsWith('/mail/config') && admin.body.contains('New SMTP Settings has been saved')
        ['127.0.0.1', "$smtp.smtp.port", 'mj-user', 'mj-pass'].each { assert admin.body.contains("value=\"$it\"") }
        def web = new Web().post('/appUser/sendKey', [userName: 'mj-forgot', email: 'forgot@user.example'])
        // A correct name and address renders the code form without redirecting and sends exactly
        // one mail.
        assert web.location == null && web.body.contains('name="code"') && smtp.receivedMessages*.subject == ['MyTMS Password Assistance']
        def user = AppUser.withTransaction { AppUser.findByUserName('mj-forgot') }
        assert body(0).contains(user.sequrityCode) && smtp.receivedMessages[0].allRecipients*.toString() == ['forgot@user.example']
        web.post('/appUser/sendCode', [userId: user.id, code: 'wrong'])
        assert web.location == null && web.body.contains('You have entered an invalid code.') && smtp.receivedMessages.size() == 1
        web.post('/appUser/sendCode', [userId: user.id, code: user.sequrityCode])
        assert web.location.endsWith('/appUser/login') && smtp.receivedMessages[1].subject == 'MyTMS New Password'
        def password = (body(1) =~ /Your new password is: (\w+)/)[0][1]
        assert Web.as('mj-forgot', password).location.endsWith('/structure/list')
        // Once the right code has been used, both that code and a missing code are refused, and no
        // third mail goes out.
        [[userId: user.id, code: user.sequrityCode], [userId: user.id]].each {
            assert web.post('/appUser/sendCode', it).body.contains('You have entered an invalid code.') && smtp.receivedMessages.size() == 2
        }
    }

    @Test void unknownUserOrWrongEmailReturnsToForm() {
        def web = new Web().post('/appUser/sendKey', [userName: 'mj-nobody', email: 'forgot@user.example'])
        // The apostrophe in the message comes back HTML-escaped as &#39;.
        assert web.location.endsWith('/appUser/forgotPass') && web.body.contains('mj-nobody&#39; is not a valid user')
        web.post('/appUser/sendKey', [userName: 'mj-forgot', email: 'other@user.example'])
        assert web.location.endsWith('/appUser/forgotPass') && web.body.contains('You have provided the wrong email address')
    }
}
