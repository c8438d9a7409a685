/*
 * Tests composing, drafting, sending and searching messages as the admin, with mail caught by an
 * in-process GreenMail server. Class setup builds a structure with one level and two units, each
 * unit holding its own tenant with a distinct address, and keeps their ids. Before every test the
 * admin points the app's mail settings at the local server and empties every mailbox, so counts
 * start at zero. Asserts then compare the HTTP redirect and page with what GreenMail received and
 * with the newest stored Message.
 */
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetup
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test

class MessageJobsTest {
    static Web admin = Web.as('admin', 'admin')
    static GreenMail smtp = new GreenMail(new ServerSetup(0, '127.0.0.1', 'smtp'))
    /**
     * Ids of the setup records: the structure, the level, the first unit and the second unit's
     * tenant, so each recipient kind reaches a different set of tenants.
     */
    static Map ids

    @BeforeClass static void start() {
        smtp.start()
        ids = Tenant.withTransaction {
            def s = new Structure(name: 'mj-s', createdDate: new Date(), property: Property.get(1)).save()
            def l = new Level(name: 'mj-l', createdDate: new Date(), structure: s).save()
            def units = ['one', 'two'].collect { d ->
                def t = new Tenant(name: "mj-$d", emailAddress: "t@${d}.example").save()
                new Unit(name: "mj-u$d", createdDate: new Date(), level: l, tenant: t).save(flush: true)
            }
            [structure: s.id, level: l.id, unit: units[0].id, tenant: units[1].tenant.id]
        }
    }

    @AfterClass static void stop() { smtp.stop() }

    @Before void pointMailAtLocalServer() {
        // Blank username and password are posted, so the app mails this server without
        // credentials.
        admin.post('/mail/save', [host: '127.0.0.1', port: smtp.smtp.port, username: '', password: ''])
        smtp.purgeEmailFromAllMailboxes()
    }

    static int inbox(String address) {
        def user = smtp.userManager.getUserByEmail(address)
        // An address that never received mail has no GreenMail user, which counts as an empty
        // inbox.
        user ? smtp.managers.imapHostManager.getInbox(user).messageCount : 0
    }

    /**
     * The Message with the highest id, which is the one the last request stored.
     */
    static Message last() { Message.withTransaction { Message.list(sort: 'id').last() } }

    @Test void sentToStructureReachesEachTenantByBcc() {
        admin.post('/message/createSend', ['structure.id': ids.structure, subject: 'mj water', body: 'Off at noon'])
        assert admin.location.contains("/structure/show/$ids.structure?") && admin.body.contains('Message sent')
        def mails = smtp.receivedMessages
        assert mails.size() == 2 && mails.every { it.subject == 'mj water' && it.from[0].toString() == 'info@company.example' }
        assert inbox('t@one.example') == 1 && inbox('t@two.example') == 1
        def m = last()
        // A message sent to a structure records the structure's name as its recipient text.
        assert m.status == Message.STATUS_SENT && m.sentDate && m.recipient == 'mj-s'
    }

    @Test void eachRecipientKindIsMailed() {
        // Each row gives the recipient field, the id and the least number of mails expected.
        // Property 1 also owns structures made by other tests, so the counts are minimums. The
        // unit row targets only the first unit, so the second tenant gets nothing for it.
        [['level.id', ids.level, 2], ['unit.id', ids.unit, 1], ['tenant.id', ids.tenant, 1], ['property.id', 1, 2]].each { kind, id, count ->
            smtp.purgeEmailFromAllMailboxes()
            admin.post('/message/createSend', [(kind): id, subject: "mj $kind", body: 'b'])
            assert smtp.receivedMessages.size() >= count && inbox('t@two.example') == (kind == 'unit.id' ? 0 : 1)
        }
    }

    @Test void draftEditedSentAndResent() {
        // A tenant id in the query preselects that tenant in the form.
        assert admin.get("/message/create?tenant.id=$ids.tenant").body.contains("<option value=\"$ids.tenant\" selected>")
        admin.post('/message/createDraft', ['tenant.id': ids.tenant, subject: 'mj draft', body: 'b'])
        def m = last()
        assert admin.location.contains("/tenant/show/$ids.tenant?") && m.status == Message.STATUS_DRAFT && !smtp.receivedMessages
        assert admin.get('/message/list?messageStatus=0').body.contains('mj draft')
        assert admin.get("/message/edit/$m.id").body.contains('mj draft')
        admin.post('/message/update', [id: m.id, subject: 'mj edited', body: 'b', 'recipientTenant.id': ids.tenant])
        assert admin.location.endsWith("/message/show/$m.id") && admin.body.contains('mj edited')
        admin.post('/message/saveDraft', [id: m.id, subject: 'mj kept', body: 'b', 'recipientTenant.id': ids.tenant])
        // saveDraft stores the new subject but keeps the draft unsent.
        assert admin.location.endsWith('/message/list') && last().subject == 'mj kept' && !smtp.receivedMessages
        admin.post('/message/sendDraft', [id: m.id, subject: 'mj kept', body: 'b', 'recipientTenant.id': ids.tenant])
        assert smtp.receivedMessages*.subject == ['mj kept'] && last().status == Message.STATUS_SENT
        assert admin.get('/message/list?messageStatus=1').body.contains('mj kept')
        // Resending with a unit instead of the tenant stores a new Message rather than changing
        // the draft, and mails the first unit's tenant.
        admin.post("/message/resend", [id: m.id, subject: 'mj again', body: 'b', 'recipientTenant.id': '', 'recipientUnit.id': ids.unit])
        assert smtp.receivedMessages*.subject.sort() == ['mj again', 'mj kept'] && inbox('t@one.example') == 1 && last().id != m.id
        admin.post("/message/delete/$m.id")
        assert admin.body.contains("Message $m.id deleted") && !Message.withTransaction { Message.get(m.id) }
    }

    @Test void blankSubjectOrBodyReturnsToForm() {
        def before = Message.withTransaction { Message.count() }
        // Either blank field re-renders the form without redirecting, stores nothing and sends
        // nothing.
        [[subject: '', body: 'b'], [subject: 's', body: '']].each {
            admin.post('/message/createSend', it + ['tenant.id': ids.tenant])
            assert admin.location == null && admin.body.contains('New message')
        }
        assert Message.withTransaction { Message.count() } == before && !smtp.receivedMessages
    }

    @Test void searchFindsTenantsAndContactsPaged() {
        // Two contacts share the middle name searched for below.
        Tenant.withTransaction { ['Ann', 'Bea'].each { new Contact(firstName: it, middleName: 'Mjq', lastName: 'Cs', tenant: Tenant.get(ids.tenant)).save(flush: true) } }
        assert admin.get('/search/index').body.contains('name="search"')
        // searchType 1 searches tenants and 2 searches contacts; max=1 shows only the first of the
        // two mj- tenants and links on to offset=1.
        admin.get('/search/search?searchType=1&search=mj-&max=1')
        assert admin.body.contains('2 found') && admin.body.contains('mj-one') && !admin.body.contains('mj-two') && admin.body.contains('offset=1')
        admin.get('/search/search?searchType=2&search=Mjq')
        assert admin.body.contains('2 found') && admin.body.contains('<td>Ann</td>') && admin.body.contains('<td>Bea</td>')
        assert admin.get('/search/search?searchType=2&search=Zzq').body.contains('Nothing found.')
        // Cancelling a tenant search goes back to whichever level or unit started it.
        assert admin.get("/search/searchtenantcancel?level.id=$ids.level").location.endsWith("/level/show/$ids.level")
        assert admin.get("/search/searchtenantcancel?unit.id=$ids.unit").location.endsWith("/unit/show/$ids.unit")
    }
}
