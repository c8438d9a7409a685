import org.grails.orm.hibernate.HibernateDatastore
import webhost.WebHost

/**
 * The program's start: opens GORM over every domain class on an H2 file database, runs
 * BootStrap.init, creates the upload folder and serves the app under /mytms on the port set by
 * -Dport (8080 when unset).
 */
class MyTms {

    static final List<Class> DOMAIN_CLASSES = [Activity, AppGroup, AppUser, Audit, Category, Contact, Document,
        Event, Image, Level, Mail, Message, Property, Structure, SubCategory, Tenant, TenantNotes, Ticket,
        TicketMessage, TicketRespondent, Unit]

    static HibernateDatastore openDatastore(String url) {
        def config = ['dataSource.url': url + ';MODE=LEGACY', 'dataSource.driverClassName': 'org.h2.Driver', 'dataSource.dbCreate': 'update',
                      'hibernate.enable_lazy_load_no_trans': true,
                      'grails.gorm.default.mapping': { id generator: 'identity' }]
        def datastore = new HibernateDatastore(config, DOMAIN_CLASSES as Class[])
        Mail.withTransaction { new BootStrap().init(null) }
        datastore
    }

    static WebHost start(int port, String url) {
        def datastore = openDatastore(url)
        new File(Constants.UPLOAD_FOLDER).mkdirs()
        new WebHost(datastore, port, '/mytms', Constants.UPLOAD_FOLDER).start()
    }

    static void main(String[] args) {
        start(Integer.getInteger('port', 8080), System.getProperty('db', 'jdbc:h2:file:./data/mytms')).join()
    }
}
