/*
 * Covers the login screen, an administrator's session and the access rules for users of the other
 * groups. Users are made by posting to appUser/save as the admin and then logged in with their
 * password. Each check reads where a request was redirected and what page came back. AccessTest's
 * user helper is also used by the mail and structure tests.
 */
import org.junit.Test

class StartTest {
    @Test void rootLeadsToLoginAndWrongPasswordIsRefused() {
        def web = new Web().get('/')
        assert web.status == 200 && web.body.contains('name="userName"')
        web.post('/appUser/login', [userName: 'admin', password: 'wrong'])
        assert web.body.contains('Please enter a valid Username and Password') && !web.body.contains('Logout')
    }

    @Test void adminLogsInToStructuresAndLogsOut() {
        def web = Web.as('admin', 'admin')
        assert web.location.endsWith('/mytms/structure/list') && web.body.contains('Manage Users')
        assert web.get('/administration/index').status == 200
        assert web.get('/brewsoft/about').status == 200
        web.get('/appUser/logout')
        assert web.body.contains('Successfully logged out')
        // After logout, a protected page redirects to the login page again.
        assert web.get('/structure/list').location.endsWith('/appUser/login')
    }

    @Test void withoutLoginOnlyPasswordAssistanceIsOpen() {
        def web = new Web()
        assert web.get('/tenant/list').location.endsWith('/appUser/login')
        // Password assistance answers without a redirect, so it is open before login.
        assert web.get('/appUser/forgotPass').location == null && web.body.contains('name="email"')
    }
}

class AccessTest {
    static Web admin = Web.as('admin', 'admin')

    /**
     * group takes an AppGroup id, where the seeded 1 is Administrator and 3 is Tenant; more adds
     * fields such as tenant.id or emailAddress.
     */
    static Web user(String name, int group, Map more = [:]) {
        admin.post('/appUser/save', [userName: name, password: 'pw', confirmPassword: 'pw', firstName: 'F', lastName: name, 'appGroup.id': group] + more)
        Web.as(name, 'pw')
    }

    @Test void contentManagerManagesNoUsers() {
        def web = user('cm1', 2)
        assert web.location.endsWith('/structure/list') && web.status == 200
        // A group 2 user is redirected to the deny page for user management, including editing the
        // admin.
        assert web.get('/appUser/list').location.endsWith('/appUser/deny') && web.body.contains('Access denied')
        assert web.get('/appUser/edit/1').body.contains('Access denied')
    }

    @Test void tenantUserSeesOwnTenantOnly() {
        admin.post('/tenant/save', [name: 'Acme Access'])
        def tenant = Tenant.withTransaction { Tenant.findByName('Acme Access') }
        def web = user('tu1', 3, ['tenant.id': tenant.id])
        assert web.location.endsWith("/tenant/show/${tenant.id}") && web.body.contains('Acme Access')
        // The tenant user logs in to its own tenant's page and is denied every listed area.
        ['structure', 'level', 'unit', 'document', 'message', 'search'].each {
            assert web.get("/$it/index").body.contains('Access denied')
        }
    }
}
