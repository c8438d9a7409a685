/*
 * Checks user administration, the self-service profile and property editing through the web app,
 * then confirms the stored users, passwords and Audit rows. Stored passwords are compared with the
 * plain values that were posted, and audit entries are matched by the start of their activity
 * text.
 */
import org.junit.Test

class UserJobsTest {
    static Web admin = Web.as('admin', 'admin')

    /**
     * Returns null when no user has the name; the deletion and refusal checks rely on this.
     */
    static AppUser user(String name) { AppUser.withTransaction { AppUser.findByUserName(name) } }

    /**
     * True when any Audit activity begins with the text, including rows written earlier in the
     * shared database.
     */
    static boolean audited(String activity) { Audit.withTransaction { Audit.findByActivityLike(activity + '%') } != null }

    @Test void administratorManagesUsers() {
        assert admin.get('/appUser/create').body.contains('name="confirmPassword"')
        def form = [userName: 'uj-a', password: 'pw', confirmPassword: 'px', firstName: 'Al', lastName: 'Uja', 'appGroup.id': 2]
        // A mismatched confirmation must show the message and store no user.
        assert admin.post('/appUser/save', form).body.contains('Passwords did not match.') && !user('uj-a')
        // Map addition replaces confirmPassword, so this second post has matching passwords.
        admin.post('/appUser/save', form + [confirmPassword: 'pw'])
        def u = user('uj-a')
        assert admin.location.endsWith('/appUser/list') && audited("Create User: Uja")
        assert admin.get('/appUser/list?sort=id&order=desc').body.contains('Uja')
        // With max=1 and offset=1, Previous points to offset max(0, 1-1)=0 and Next to 1+1=2,
        // which appears only when at least three users exist; the page escapes & as &amp;.
        assert admin.get('/appUser/list?max=1&offset=1').body.contains('max=1&amp;offset=0') && admin.body.contains('max=1&amp;offset=2')
        assert admin.get("/appUser/show/$u.id").body.contains('uj-a')
        assert admin.get("/appUser/edit/$u.id").body.contains('value="Al"')
        admin.post('/appUser/update', [id: u.id, firstName: 'Bo', lastName: 'Uja', oldPassword: '', newPassword: ''])
        // Blank old and new passwords change the names but keep the stored password.
        assert admin.location.endsWith("/appUser/edit/$u.id") && user('uj-a').firstName == 'Bo' && user('uj-a').password == 'pw'
        assert audited('Update User: Uja')
        // A prevuri parameter overrides the default return to the user list.
        assert admin.get("/appUser/cancel/$u.id?prevuri=/mytms/tenant/list").location.endsWith('/mytms/tenant/list')
        assert admin.get("/appUser/cancel/$u.id").location.endsWith('/appUser/list')
        admin.post("/appUser/delete/$u.id")
        assert admin.body.contains('deleted') && !user('uj-a') && audited('Delete User: Uja')
        assert admin.get('/appUser/show/0').body.contains('User not found with id 0')
    }

    @Test void profilePasswordChange() {
        def web = AccessTest.user('uj-p', 2)
        def id = user('uj-p').id
        assert web.get("/appUser/edit/$id?uri=/mytms/appUser/login").body.contains('name="oldPassword"')
        def change = [id: id, firstName: 'F', lastName: 'Ujp', prevuri: '/mytms/appUser/login']
        // Each of these three posts is refused with its own message, and the check below shows the
        // password is unchanged.
        assert web.post('/appUser/update', change + [oldPassword: 'bad', newPassword: 'n']).body.contains('Invalid Old Password')
        assert web.post('/appUser/update', change + [oldPassword: 'pw', newPassword: ' ']).body.contains('Passwords cannot be blank.')
        assert web.post('/appUser/update', change + [oldPassword: 'pw', newPassword: 'n', confirmPassword: 'm']).body.contains('Passwords did not match.')
        assert user('uj-p').password == 'pw'
        web.post('/appUser/update', change + [oldPassword: 'pw', newPassword: 'n', confirmPassword: 'n'])
        // A fresh login with the new password succeeds and lands on the structure list.
        assert web.location.endsWith("/appUser/edit/$id") && Web.as('uj-p', 'n').location.endsWith('/structure/list')
        // The group and tenant posted by the user are not applied, as the next line checks.
        web.post('/appUser/update', change + ['appGroup.id': 1, 'tenant.id': TenantJobsTest.tenant('uj-t').id])
        assert AppUser.withTransaction { def u = AppUser.get(id); u.appGroup.id == 2 && !u.tenant }
        // Posting an update for user id 1 from this session is refused.
        assert web.post('/appUser/update', [id: 1, firstName: 'X']).body.contains('Access denied')
    }

    @Test void propertyInfoForAdministratorsOnly() {
        assert admin.get('/property/edit?uri=/mytms/appUser/login').body.contains('value="The Sample Properties"')
        admin.post('/property/update', [id: 1, name: 'The Sample Properties', city: 'Uj City'])
        assert admin.location.endsWith('/property/show/1') && admin.body.contains('Uj City')
        admin.post('/contact/save', ['property.id': 1, page: 'home', firstName: 'Pc', lastName: 'Ujc'])
        assert admin.get('/property/show/1').body.contains('Ujc')
        // Passing page 'property' makes the delete return to the property's show page.
        admin.post("/contact/delete/${Contact.withTransaction { Contact.findByLastName('Ujc').id }}", ['property.id': 1, page: 'property'])
        assert admin.location.endsWith('/property/show/1') && admin.body.contains('deleted')
        def web = AccessTest.user('uj-c', 2)
        // A user created through AccessTest.user with 2 is denied both the show page and the edit
        // page.
        assert web.get('/property/show/1').body.contains('Access denied') && web.get('/property/edit').body.contains('Access denied')
    }
}
