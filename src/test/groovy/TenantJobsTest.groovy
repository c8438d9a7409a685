/*
 * Tests the tenant area through HTTP as the admin: tenants and their users, logo and document
 * uploads, unit assignment, notes, contacts, events and activities. Each test makes its own tj-
 * prefixed tenant through the tenant helper and drives controller actions. It then checks both the
 * redirect target and page and the rows read back with one, which runs a findWhere inside a
 * transaction. Failure cases check that nothing was stored and that unknown ids give a not-found
 * message.
 */
import org.junit.Test

class TenantJobsTest {
    static Web admin = Web.as('admin', 'admin')

    static Tenant tenant(String name) {
        admin.post('/tenant/save', [name: name])
        Tenant.withTransaction { Tenant.findByName(name) }
    }

    /**
     * Returns null when no row matches, which the negative asserts rely on.
     */
    static <T> T one(Class<T> cls, Map by) { Tenant.withTransaction { cls.findWhere(by) } }

    @Test void tenantsCreatedEditedAndDeleted() {
        assert admin.get('/tenant/create').body.contains('name="name"')
        // prevuri tells save where to go afterwards, here the tenant list.
        admin.post('/tenant/save', [name: 'tj-a1', rent: '100', prevuri: '/mytms/tenant/list'])
        def t = one(Tenant, [name: 'tj-a1'])
        // The rent string is bound to a number, so it compares equal to 100.
        assert t.rent == 100 && admin.location.endsWith('/tenant/list') && admin.get('/tenant/list?sort=id&order=desc').body.contains('tj-a1')
        assert admin.get("/tenant/show/$t.id").body.contains('tj-a1') && admin.body.contains('Add User')
        assert admin.get("/tenant/edit/$t.id").body.contains('value="tj-a1"')
        admin.post('/tenant/update', [id: t.id, name: 'tj-a2', rent: '200'])
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.contains('Tenant tj-a2 updated')
        assert admin.get("/tenant/editcancel/$t.id").location.endsWith("/tenant/show/$t.id")
        // Cancelling a new tenant goes to the structure list.
        assert admin.get('/tenant/createcancel').location.endsWith('/structure/list')
    }

    @Test void blankNameOrMissingIdRefused() {
        admin.post('/tenant/save', [name: '', company: 'tj-b1'])
        // A blank name re-renders the form; the company lookup shows no row was stored.
        assert admin.location == null && admin.body.contains('Could not create') && !one(Tenant, [company: 'tj-b1'])
        def t = tenant('tj-b2')
        admin.post('/tenant/update', [id: t.id, name: ''])
        // An update with a blank name is refused, and the stored name stays.
        assert admin.location == null && one(Tenant, [name: 'tj-b2'])
        // Id 0 matches no row, so each action below reports not found, except update, which
        // redirects to the list.
        ['show', 'edit'].each { assert admin.get("/tenant/$it/0").body.contains('Tenant not found with id 0') }
        assert admin.post('/tenant/update', [id: 0, name: 'x']).location.endsWith('/tenant/list')
        assert admin.post('/tenant/delete/0').body.contains('Tenant not found with id 0')
        assert admin.get('/tenantNotes/show/0').body.contains('TenantNotes not found with id 0')
        assert admin.get("/contact/edit/0?page=tenant&tenant.id=$t.id").body.contains('Contact not found with id 0')
        assert admin.get("/activity/edit?activities.id=0&tenant.id=$t.id").body.contains('Activity not found with id 0')
    }

    @Test void logoUploadAndEmptyUpload() {
        def t = tenant('tj-c1')
        admin.upload("/tenant/upload/$t.id", [:], 'logo.txt', 'logo')
        assert admin.body.contains('File Successfully Uploaded')
        def logo = Tenant.withTransaction { Tenant.get(t.id).logo.fileName }
        // The logo's fileName is appended straight to UPLOAD_FOLDER to find the file, and the page
        // links to it under uploads.
        assert new File(Constants.UPLOAD_FOLDER + logo).text == 'logo' && admin.body.contains("uploads/$logo")
        admin.upload("/tenant/upload/$t.id", [:], 'none.txt', '')
        assert admin.body.contains('File cannot be empty')
    }

    @Test void addedTenantUserLogsIn() {
        def t = tenant('tj-d1')
        def user = [userName: 'tj-d1u', password: 'pw', confirmPassword: 'pw', firstName: 'F', lastName: 'Dee', 'tenant.id': t.id]
        // A mismatched confirmation re-renders with a message and creates no user.
        assert admin.post('/tenant/addUser', user + [confirmPassword: 'px']).body.contains('Passwords did not match.')
        assert !one(AppUser, [userName: 'tj-d1u'])
        admin.post('/tenant/addUser', user)
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.contains('tj-d1u')
        // Users added from the tenant page go into group 3, the seeded Tenant group.
        assert one(AppUser, [userName: 'tj-d1u']).appGroup.id == 3
        def web = Web.as('tj-d1u', 'pw')
        // A tenant user's login lands on its own tenant's page.
        assert web.location.endsWith("/tenant/show/$t.id") && web.body.contains('tj-d1')
    }

    @Test void assignedToUnitAndUnassigned() {
        def t = tenant('tj-e1')
        // The unit is made directly through GORM with no tenant, so assignment starts from empty.
        def u = Tenant.withTransaction {
            def s = new Structure(name: 'tj-s', createdDate: new Date(), property: Property.get(1)).save()
            def l = new Level(name: 'tj-l', createdDate: new Date(), structure: s).save()
            new Unit(name: 'tj-u', createdDate: new Date(), level: l).save(flush: true)
        }
        def q = "unit.id=$u.id&level.id=$u.level.id"
        // Searching from a unit offers an assign link that carries both the unit and its level.
        assert admin.get("/search/searchtenant?search=tj-e&$q").body.contains("/tenant/assign/$t.id?unit.id=$u.id&amp;level.id=$u.level.id")
        assert admin.get("/tenant/assign/$t.id?$q").location.endsWith("/level/show/$u.level.id")
        assert one(Unit, [name: 'tj-u']).tenant.id == t.id
        // unassign clears the unit's tenant and returns to the unit.
        assert admin.get("/tenant/unassign/$t.id?unit.id=$u.id").location.endsWith("/unit/show/$u.id")
        assert !one(Unit, [name: 'tj-u']).tenant
        // tenantaddtounits attaches the tenant again through a different action.
        admin.get("/tenant/tenantaddtounits/$t.id?unit.id=$u.id")
        assert one(Unit, [name: 'tj-u']).tenant.id == t.id
        assert admin.get("/tenant/assigncancel?$q").location.endsWith("/level/show/$u.level.id")
        // Deleting with unit.id returns to that unit and leaves it with no tenant.
        admin.post("/tenant/delete/$t.id", ['unit.id': u.id])
        assert admin.location.endsWith("/unit/show/$u.id") && admin.body.contains('Tenant tj-e1 deleted')
        assert !one(Tenant, [name: 'tj-e1']) && !one(Unit, [name: 'tj-u']).tenant
    }

    @Test void tenantNotes() {
        def t = tenant('tj-f1')
        assert admin.get("/tenantNotes/create?tenant.id=$t.id").body.contains('name="detail"')
        admin.post('/tenantNotes/save', ['tenant.id': t.id, detail: 'tj-f old'])
        admin.post('/tenantNotes/save', ['tenant.id': t.id, detail: 'tj-f new'])
        // Notes are listed newest first.
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.indexOf('tj-f new') < admin.body.indexOf('tj-f old')
        admin.post('/tenantNotes/save', ['tenant.id': t.id, detail: ''])
        // A blank detail re-renders the form instead of redirecting.
        assert admin.location == null
        def n = one(TenantNotes, [detail: 'tj-f old'])
        assert admin.get('/tenantNotes/list').body.contains('tj-f old') && admin.get("/tenantNotes/show/$n.id").body.contains('tj-f old')
        assert admin.get("/tenantNotes/edit/$n.id").body.contains('tj-f old')
        admin.post('/tenantNotes/update', [id: n.id, detail: 'tj-f edited'])
        assert admin.location.endsWith("/tenantNotes/show/$n.id") && admin.body.contains('tj-f edited')
        assert admin.get("/tenantNotes/cancel?tenant.id=$t.id").location.endsWith("/tenant/show/$t.id")
        admin.post("/tenantNotes/delete/$n.id")
        assert !Tenant.withTransaction { TenantNotes.get(n.id) }
    }

    @Test void contactsOnTenantAndProperty() {
        def t = tenant('tj-g1')
        // page records which screen the contact form came from; save, cancel and delete use it
        // with the ids to choose where to return.
        assert admin.get("/contact/create?tenant.id=$t.id&page=tenant").body.contains('name="page" value="tenant"')
        admin.post('/contact/save', ['tenant.id': t.id, page: 'tenant', firstName: 'Jo', lastName: 'tj-g'])
        // The flash names the contact as last name, a comma, then the first name, with the middle
        // name added when present.
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.contains('Contact tj-g, Jo created<')
        def c = one(Contact, [lastName: 'tj-g'])
        assert admin.get('/contact/list').body.contains('tj-g') && admin.get("/contact/show/$c.id").body.contains('tj-g')
        assert admin.get("/contact/edit/$c.id?tenant.id=$t.id&page=tenant").body.contains('name="page" value="tenant"')
        admin.post('/contact/update', [id: c.id, 'tenant.id': t.id, page: 'tenant', firstName: 'Al', middleName: 'B', lastName: 'tj-g'])
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.contains('Contact tj-g, Al B updated')
        admin.post('/contact/save', ['tenant.id': t.id, page: 'tenant', firstName: '', lastName: 'tj-g2'])
        assert admin.location == null && !one(Contact, [lastName: 'tj-g2'])
        assert admin.get("/contact/cancel?page=tenant&tenant.id=$t.id").location.endsWith("/tenant/show/$t.id")
        admin.post('/unit/save', [name: 'tj-U', 'level.id': StructureJobsTest.level('tj-L').id])
        def u = StructureJobsTest.find(Unit, 'tj-U')
        // page=unit returns to the unit page with query parameters attached.
        assert admin.get("/contact/cancel?page=unit&tenant.id=$t.id&unit.id=$u.id").location.contains("/unit/show/$u.id?")
        // GET cannot delete a contact: it answers 405 and the contact stays.
        assert admin.get("/contact/delete/$c.id?tenant.id=$t.id&page=tenant").status == 405 && one(Contact, [lastName: 'tj-g'])
        admin.post("/contact/delete/$c.id", ['tenant.id': t.id, page: 'tenant'])
        assert admin.body.contains('deleted') && !Tenant.withTransaction { Contact.get(c.id) }
        // page=home with property 1 attaches the contact to the property and returns to the
        // structure list.
        admin.post('/contact/save', ['property.id': 1, page: 'home', firstName: 'Pa', lastName: 'tj-g3'])
        def p = one(Contact, [lastName: 'tj-g3'])
        assert admin.location.endsWith('/structure/list') && Tenant.withTransaction { Property.get(1).contacts*.id.contains(p.id) }
        admin.post("/contact/delete/$p.id", ['property.id': 1, page: 'home'])
        assert !Tenant.withTransaction { Contact.get(p.id) }
        admin.post('/contact/save', [firstName: 'Lo', lastName: 'tj-g4'])
        // With no page or owner, the save shows the new contact itself.
        assert admin.location.endsWith("/contact/show/${one(Contact, [lastName: 'tj-g4']).id}") && admin.body.contains('Contact tj-g4, Lo created')
    }

    @Test void documentsUploadedListedAndDeleted() {
        def t = tenant('tj-h1')
        assert admin.get("/document/create?tenant.id=$t.id").body.contains("name=\"tenant.id\" value=\"$t.id\"")
        // Blank structure and property ids leave the tenant as the document's only owner.
        def ids = ['tenant.id': t.id, 'structure.id': '', 'property.id': '']
        admin.upload('/document/save', ids + [description: 'tj-h lease'], 'lease.txt', 'signed')
        def d = one(Document, [description: 'tj-h lease'])
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.contains('lease.txt')
        // The upload is stored under UPLOAD_FOLDER plus fileName, and the document records the
        // admin as its uploader.
        assert new File(Constants.UPLOAD_FOLDER + d.fileName).text == 'signed' && d.appUser.userName == 'admin'
        admin.upload('/document/save', ids + [description: 'tj-h empty'], 'e.txt', '')
        // An empty file redirects back to the create form for the same tenant.
        assert admin.location.endsWith("/document/create?tenant.id=$t.id") && admin.body.contains('File cannot be empty')
        // nanoTime makes the file name unique, so the folder check cannot match a file left by an
        // earlier run.
        def name = "nd${System.nanoTime()}.txt"
        admin.upload('/document/save', ids, name, 'no description')
        // Without a description the document is refused, and its file is not left in the upload
        // folder.
        assert admin.body.contains('Cannot upload this Document') && !new File(Constants.UPLOAD_FOLDER).list().any { it.endsWith(name) }
        admin.upload('/document/save', ['tenant.id': '', 'structure.id': '', 'property.id': 1, description: 'tj-h prop'], 'p.txt', 'p')
        assert admin.location.endsWith('/structure/list') && one(Document, [description: 'tj-h prop']).property.id == 1
        // Unlike contacts, documents are deleted by a GET, which returns to the tenant.
        admin.get("/document/delete/$d.id?tenant.id=$t.id")
        assert admin.location.endsWith("/tenant/show/$t.id") && !Tenant.withTransaction { Document.get(d.id) }
        // Deleting the same id again finds nothing.
        assert admin.get("/document/delete/$d.id?tenant.id=$t.id").body.contains("Document not found with id $d.id")
    }

    @Test void eventsAndActivities() {
        def t = tenant('tj-i1')
        assert admin.get("/event/create?tenant.id=$t.id").body.contains("<option value=\"$t.id\" selected>")
        // A saved event shows on the resulting page with an Event Logged message.
        admin.post('/event/save', ['tenant.id': t.id, detail: 'tj-i ev', actionDate: '2026-01-05'])
        assert admin.body.contains('Event Logged') && admin.body.contains('tj-i ev')
        // A blank detail is refused and the form re-renders without a redirect.
        admin.post('/event/save', ['tenant.id': t.id, detail: ''])
        assert admin.body.contains('Cannot create this Event') && admin.location == null
        assert admin.get("/activity/create?tenant.id=$t.id").body.contains("<option value=\"$t.id\" selected>")
        admin.post('/activity/save', ['tenant.id': t.id, detail: 'tj-i act', beginDate: '2026-02-01'])
        assert admin.body.contains('Activity has been scheduled') && admin.body.contains('tj-i act')
        def a = one(Activity, [detail: 'tj-i act'])
        // activity edit takes its id as activities.id in the query rather than in the path.
        assert admin.get("/activity/edit?activities.id=$a.id&tenant.id=$t.id").body.contains('tj-i act') && !admin.body.contains('Cannot open')
        admin.post('/activity/update', [id: a.id, 'tenant.id': t.id, detail: 'tj-i moved'])
        assert admin.location.endsWith("/tenant/show/$t.id") && admin.body.contains('tj-i moved')
        // Both index actions send the user back to the tenant's page.
        ['event', 'activity'].each { assert admin.get("/$it/index?tenant.id=$t.id").location.endsWith("/tenant/show/$t.id") }
    }
}
