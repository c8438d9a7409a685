/*
 * Tests domain rules straight through GORM after Web.start runs once for the class, with each test
 * inside withTransaction so the finders and saves have a session. It checks BootStrap's seeded
 * groups, admin user and mail port. It also checks that a blank Tenant name fails validation while
 * a named tenant gets a moveInDate on save, and how a Message records its recipient.
 */
import org.junit.BeforeClass
import org.junit.Test

class DomainTest {
    @BeforeClass static void open() { Web.start() }

    @Test void bootStrapSeedsAndConstraintsHold() {
        Tenant.withTransaction {
            assert AppGroup.get(1).name == 'Administrator' && AppGroup.get(3).name == 'Tenant'
            assert AppUser.findByUserName('admin').appGroup.id == 1
            assert Mail.get(1).port == '25'
            def blank = new Tenant(name: '')
            assert !blank.save() && blank.errors.getFieldError('name')
            assert new Tenant(name: 'Acme').save(flush: true)
            assert Tenant.findByName('Acme').moveInDate
        }
    }

    @Test void messageRecipientSettersFillRecipient() {
        Tenant.withTransaction {
            def tenant = new Tenant(name: 'Beta').save(flush: true)
            def message = new Message(subject: 's', body: 'b', appUser: AppUser.get(1))
            message.recipientTenant = tenant
            // Clearing the tenant afterwards leaves the recipient text from the first setter in
            // place, and that text survives a save and reload.
            message.recipientTenant = null
            assert message.recipient == 'Beta'
            assert message.save(flush: true)
            assert Message.get(message.id).recipient == 'Beta'
        }
    }
}
