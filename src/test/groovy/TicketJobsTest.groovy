/*
 * Drives the running app over HTTP to check ticket work end to end: a tenant user opens tickets
 * and posts messages, and the administrator manages respondents, categories and sub-categories.
 * Each test acts through a logged-in Web client, then reads the stored rows back inside a domain
 * transaction. All tests share one in-memory database, so names carry a per-test suffix such as
 * tk-t1 or sc1 to keep one test's lookups from matching another test's rows.
 */
import org.junit.Test

class TicketJobsTest {
    /**
     * One admin session serves every test in the class; it logs in when the class loads, which
     * also starts the app on first use through Web.uri.
     */
    static Web admin = Web.as('admin', 'admin')

    static Web tenantUser(String name) {
        // The admin creates the tenant through its form, and the tenant's id is then read back by
        // name; the user gets the tenant's name, and the client returned is the one
        // AccessTest.user gives.
        admin.post('/tenant/save', [name: name])
        def tenant = Tenant.withTransaction { Tenant.findByName(name) }
        AccessTest.user(name, 3, ['tenant.id': tenant.id])
    }

    static Ticket ticket(String subject) {
        // Touching it.tenant?.name inside the transaction loads the tenant while the session is
        // open, so t.tenant.name can still be read afterwards; the result is null when no ticket
        // has the subject.
        Ticket.withTransaction { Ticket.findBySubject(subject)?.tap { it.tenant?.name } }
    }

    @Test void tenantOpensTicketSeenOnList() {
        def web = tenantUser('tk-t1')
        assert web.get('/ticket/create').body.contains('name="subject"')
        web.post('/ticket/save', [subject: 'Leak tk1', detail: 'Water on floor'])
        def t = ticket('Leak tk1')
        assert t.status == Ticket.STATUS_NEW && t.createdDate && t.tenant.name == 'tk-t1'
        // location is the last redirect that Web.send followed, and body is the page found there,
        // so a save must end on the new ticket's show page.
        assert web.location.endsWith("/ticket/show/$t.id") && web.body.contains('status: New')
        assert web.get('/ticket/list').body.contains('Leak tk1')
        assert admin.get('/ticket/list').body.contains('Leak tk1')
    }

    @Test void blankSubjectOrDetailRefused() {
        def web = tenantUser('tk-t2')
        web.post('/ticket/save', [subject: '', detail: 'Blank subject tk2'])
        // A 200 with no redirect means the form came back and nothing was saved.
        assert web.status == 200 && web.location == null
        web.post('/ticket/save', [subject: 'Blank detail tk2', detail: ''])
        assert web.location == null && !ticket('Blank detail tk2')
        // This ticket is looked up by its detail, because its subject is blank.
        assert Ticket.withTransaction { !Ticket.findByDetail('Blank subject tk2') }
    }

    @Test void messagesOnATicket() {
        def web = tenantUser('tk-t3')
        web.post('/ticket/save', [subject: 'Door tk3', detail: 'Stuck'])
        def t = ticket('Door tk3')
        assert web.get("/ticket/show/$t.id").body.contains("/ticketMessage/create?ticket.id=$t.id")
        assert web.get("/ticketMessage/create?ticket.id=$t.id").body.contains('name="detail"')
        web.post('/ticketMessage/save', ['ticket.id': t.id, detail: 'Any news tk3'])
        assert web.location.endsWith("/ticket/show/$t.id") && web.body.contains('Any news tk3')
        // As in ticket(), the author is loaded inside the transaction; findByDetail is not
        // null-safe here, so a missing message fails on this line.
        def m = TicketMessage.withTransaction { TicketMessage.findByDetail('Any news tk3').tap { it.author.userName } }
        assert m.author.userName == 'tk-t3'
        assert web.get('/ticketMessage/list').body.contains('Any news tk3')
        assert web.get("/ticketMessage/show/$m.id").body.contains('Any news tk3')
        assert web.get("/ticketMessage/edit/$m.id").body.contains('name="detail"')
        web.post('/ticketMessage/update', [id: m.id, 'ticket.id': t.id, detail: 'Fixed tk3'])
        assert web.location.endsWith("/ticketMessage/show/$m.id") && web.body.contains('Fixed tk3')
        web.post('/ticketMessage/save', ['ticket.id': t.id, detail: ''])
        // The blank message is refused with no redirect, and the earlier message must still be
        // stored.
        assert web.location == null && TicketMessage.withTransaction { TicketMessage.count() } >= 1
        assert web.get("/ticketMessage/cancel?ticket.id=$t.id").location.endsWith("/ticket/show/$t.id")
        web.post("/ticketMessage/delete/$m.id")
        assert web.location.endsWith('/ticketMessage/list') && !TicketMessage.withTransaction { TicketMessage.get(m.id) }
    }

    @Test void adminManagesTicketRespondents() {
        assert admin.get('/ticketRespondent/create').body.contains('name="firstName"')
        // Unlike a ticket, a saved respondent redirects to the list rather than to its show page.
        admin.post('/ticketRespondent/save', [firstName: 'Ana', lastName: 'Resp1', department: 'Ops'])
        def r = TicketRespondent.withTransaction { TicketRespondent.findByLastName('Resp1') }
        assert admin.location.endsWith('/ticketRespondent/list') && admin.body.contains('Resp1')
        assert admin.get("/ticketRespondent/show/$r.id").body.contains('Ops')
        assert admin.get("/ticketRespondent/edit/$r.id").body.contains('value="Ana"')
        admin.post('/ticketRespondent/update', [id: r.id, firstName: 'Ana', lastName: 'Resp1', department: 'IT'])
        assert admin.location.endsWith("/ticketRespondent/show/$r.id") && admin.body.contains('IT')
        admin.post("/ticketRespondent/delete/$r.id")
        assert admin.location.endsWith('/ticketRespondent/list') && !TicketRespondent.withTransaction { TicketRespondent.get(r.id) }
    }

    @Test void subCategoriesManaged() {
        def cat = Class.forName('Category') // groovy.lang.Category shadows it here
        admin.post('/category/save', [name: ' '])
        // A name of a single space is refused and the form comes back; the count must be zero, so
        // no category may exist in the database before this line.
        assert admin.body.contains('name="name"') && !Ticket.withTransaction { cat.count() }
        admin.post('/category/save', [name: 'Cat sc1'])
        // Ticket only opens the transaction, because cat is reached through the Class object.
        def c = Ticket.withTransaction { cat.findByName('Cat sc1') }
        assert admin.location.endsWith("/category/show/$c.id") && admin.get('/category/list').body.contains('Cat sc1')
        assert admin.get('/subCategory/create').body.contains('Cat sc1')
        admin.post('/subCategory/save', [name: 'Sub sc1', 'category.id': c.id])
        def s = SubCategory.withTransaction { SubCategory.findByName('Sub sc1') }
        assert admin.location.endsWith("/subCategory/show/$s.id") && admin.body.contains('Cat sc1')
        assert admin.get('/subCategory/list').body.contains('Sub sc1')
        assert admin.get("/subCategory/edit/$s.id").body.contains('value="Sub sc1"')
        admin.post('/subCategory/update', [id: s.id, name: 'Sub sc2', 'category.id': c.id])
        assert admin.location.endsWith("/subCategory/show/$s.id") && admin.body.contains('Sub sc2')
        admin.post("/subCategory/delete/$s.id")
        assert admin.location.endsWith('/subCategory/list') && !SubCategory.withTransaction { SubCategory.get(s.id) }
    }
}
