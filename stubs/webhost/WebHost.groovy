/*
 * Stand-in for the Grails web host, which no registry serves. It is not Grails: it is a plain
 * Jetty servlet that does what this app's controllers, SecurityFilters and views use -
 * dispatch of /<context>/<controller>/<action>/<id> to controller closures, params, session,
 * flash, request, redirect, render, allowedMethods, the filters DSL, data binding (Binder) and
 * Groovy template views (src/main/resources/views). Each request runs in a GORM transaction.
 */
package webhost

import groovy.text.SimpleTemplateEngine
import groovy.text.Template
import javax.servlet.MultipartConfigElement
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse
import javax.servlet.http.HttpSession
import javax.servlet.http.Part
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.grails.mail.MailService
import org.grails.orm.hibernate.HibernateDatastore

class WebHost {
    final HibernateDatastore datastore
    final String context
    final String uploads
    final MailService mailService = new MailService()
    int port
    Server server
    private final Map<String, Template> templates = [:]

    WebHost(HibernateDatastore datastore, int port, String context, String uploads) {
        this.datastore = datastore
        this.port = port
        this.context = context
        this.uploads = uploads
        Binder.install(datastore)
    }

    WebHost start() {
        server = new Server(port)
        def handler = new ServletContextHandler(ServletContextHandler.SESSIONS)
        handler.contextPath = context
        def holder = new ServletHolder(new HostServlet(host: this))
        holder.registration.multipartConfig = new MultipartConfigElement(System.getProperty('java.io.tmpdir'))
        handler.addServlet(holder, '/*')
        server.handler = handler
        server.start()
        port = server.connectors[0].localPort
        this
    }

    void join() { server.join() }

    void stop() { server.stop() }

    Template template(String name) {
        synchronized (templates) {
            if (!templates.containsKey(name)) {
                def url = WebHost.getResource("/views/${name}.gtpl")
                templates[name] = url ? new SimpleTemplateEngine().createTemplate(url.getText('UTF-8')) : null
            }
            templates[name]
        }
    }
}

class HostServlet extends HttpServlet {
    WebHost host

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) {
        req.characterEncoding = 'UTF-8'
        def parts = (req.pathInfo ?: '/').split('/').findAll()
        if (!parts) {
            resp.sendRedirect(host.context + '/appUser/login')
        } else if (parts[0] == 'uploads' && parts.size() == 2) {
            def file = new File(host.uploads, parts[1])
            if (!file.file) { resp.sendError(404); return }
            resp.contentType = req.servletContext.getMimeType(file.name) ?: 'application/octet-stream'
            file.withInputStream { resp.outputStream << it }
        } else {
            Class cls
            try {
                cls = Class.forName(parts[0].capitalize() + 'Controller', true, WebHost.classLoader)
            } catch (ClassNotFoundException ignored) {
                resp.sendError(404); return
            }
            new RequestContext(host, req, resp, parts[0], parts[1], parts[2]).handle(cls)
        }
    }
}

/** One request: the objects a controller, filter or view reaches, and the outcome. */
class RequestContext {
    final WebHost host
    final HttpServletRequest raw
    final HttpServletResponse response
    final String controllerName
    final String actionName
    final Params params
    final SessionScope session
    final FlashScope flash
    final HostRequest request
    Object controller
    String redirectTo
    String view
    Map model

    RequestContext(WebHost host, HttpServletRequest req, HttpServletResponse resp, String controllerName, String action, String id) {
        this.host = host
        raw = req
        response = resp
        this.controllerName = controllerName
        actionName = action ?: 'index'
        params = Params.from(req.parameterMap)
        params.controller = controllerName
        params.action = actionName
        if (id != null) params.id = URLDecoder.decode(id, 'UTF-8')
        session = new SessionScope(raw: req.getSession(true))
        flash = new FlashScope(req.session)
        request = new HostRequest(raw: req)
    }

    /**
     * Only metadata['app.name'] exists here, taken from the context path without its leading
     * slash; in Grails this is the full application object.
     */
    Map getGrailsApplication() { [metadata: ['app.name': host.context.substring(1)]] }

    /** Gives an object this request's params, session, flash, request, redirect and render. */
    void equip(Object target) {
        def emc = new ExpandoMetaClass(target.getClass(), false, true)
        def rc = this
        emc.getParams = { -> rc.params }
        emc.getSession = { -> rc.session }
        emc.getFlash = { -> rc.flash }
        emc.getRequest = { -> rc.request }
        emc.getActionName = { -> rc.actionName }
        emc.getControllerName = { -> rc.controllerName }
        emc.getGrailsApplication = { -> rc.grailsApplication }
        emc.redirect = { Map args -> rc.redirect(args) }
        emc.render = { Map args -> rc.render(args) }
        emc.initialize()
        target.metaClass = emc
    }

    void handle(Class cls) {
        controller = cls.getDeclaredConstructor().newInstance()
        equip(controller)
        if (controller.hasProperty('mailService')) controller.mailService = host.mailService
        if (controller.hasProperty('sessionFactory')) controller.sessionFactory = host.datastore.sessionFactory
        def action = controller.hasProperty(actionName) ? controller[actionName] : null
        // Only closure properties count as actions here, so an action written as a method gives
        // 404; Grails 2 and later also dispatch method actions.
        if (!(action instanceof Closure)) { response.sendError(404); return }
        def allowed = controller.hasProperty('allowedMethods') ? controller.allowedMethods[actionName] : null
        if (allowed && !(raw.method in [allowed].flatten())) { response.sendError(405); return }
        // The filters and the action share one new session and one transaction, which is committed
        // only after both finish. In Grails a controller action is not transactional by default,
        // so here a failing action also rolls back what it saved.
        host.datastore.withNewSession {
            host.datastore.transactionManager.with { tm ->
                def status = tm.getTransaction(new org.springframework.transaction.support.DefaultTransactionDefinition())
                try {
                    if (runFilters()) {
                        def result = action.call()
                        if (!redirectTo && !view) {
                            view = actionName
                            model = result instanceof Map ? result : [:]
                        }
                    }
                    tm.commit(status)
                } catch (Throwable t) {
                    if (!status.completed) tm.rollback(status)
                    throw t
                }
                finish()
            }
        }
    }

    private boolean runFilters() {
        Class filtersClass
        try {
            filtersClass = Class.forName('SecurityFilters', true, WebHost.classLoader)
        } catch (ClassNotFoundException ignored) {
            return true
        }
        def filters = filtersClass.getDeclaredConstructor().newInstance()
        equip(filters)
        def dsl = new FilterDsl()
        Closure definitions = filters.filters
        definitions.delegate = dsl
        definitions.call()
        for (f in dsl.found) {
            // Only before closures run; Grails filters can also have after and afterView closures,
            // which this stub never calls.
            if (matches(f.scope.controller, controllerName) && matches(f.scope.action, actionName) && f.before) {
                if (f.before.call() == false) return false
            }
        }
        true
    }

    private static boolean matches(String pattern, String name) {
        pattern == null || pattern == '*' || name ==~ pattern
    }

    void redirect(Map args) {
        if (redirectTo || view) throw new IllegalStateException('redirect after the response was decided')
        if (args.uri) { redirectTo = host.context + args.uri; return }
        def action = args.action instanceof Closure ? closureName(args.action) : args.action
        def url = host.context + '/' + (args.controller ?: controllerName)
        if (action) url += '/' + action
        if (args.id != null) url += '/' + URLEncoder.encode(args.id.toString(), 'UTF-8')
        def query = ((Map) args.params ?: [:]).findAll { k, v ->
            !(k in ['controller', 'action', 'id']) && v != null && !(v instanceof Map)
        }.collectMany { k, v ->
            (v.getClass().isArray() ? v as List : [v]).collect {
                URLEncoder.encode(k.toString(), 'UTF-8') + '=' + URLEncoder.encode(it.toString(), 'UTF-8')
            }
        }
        redirectTo = query ? url + '?' + query.join('&') : url
    }

    private String closureName(Closure c) {
        controller.getClass().declaredFields.find { !it.synthetic && controller.hasProperty(it.name) && controller[it.name].is(c) }?.name
    }

    void render(Map args) {
        if (redirectTo || view) throw new IllegalStateException('render after the response was decided')
        view = args.view
        model = args.model ?: [:]
    }

    private void finish() {
        flash.store()
        if (redirectTo) {
            response.sendRedirect(redirectTo)
            return
        }
        def template = host.template("${controllerName}/${view}") ?: host.template('generic')
        def binding = [params: params, flash: flash, session: session, request: request, controllerName: controllerName,
                       actionName: actionName, viewName: view, model: model, h: new ViewHelper(host.context, controller, model)] + model
        def body = template.make(binding).toString()
        response.contentType = 'text/html;charset=UTF-8'
        response.writer.write(host.template('layout').make(binding + [body: body]).toString())
    }
}

/** Collects the filters DSL: name(controller: , action: ) { before = { … } }. */
class FilterDsl {
    List<Map> found = []

    def methodMissing(String name, Object args) {
        def filter = [name: name, scope: args[0], before: null]
        Closure body = args[1]
        body.resolveStrategy = Closure.DELEGATE_FIRST
        body.delegate = new FilterBody()
        body.call()
        filter.before = body.delegate.before
        found << filter
        null
    }
}

class FilterBody {
    Closure before
}

/** Request parameters, with dotted names also nested: tenant.id gives params.tenant.id. */
class Params extends LinkedHashMap<String, Object> {
    static Params from(Map<String, String[]> raw) {
        def p = new Params()
        raw.each { String k, String[] v -> p.put(k, v.length == 1 ? v[0] : v) }
        p
    }

    Object put(String key, Object value) {
        def result = super.put(key, value)
        if (key.contains('.')) {
            def names = key.split(/\./)
            Map at = this
            names[0..-2].each { n -> at = (at[n] instanceof Map ? at[n] : (at[n] = [:])) as Map }
            at[names[-1]] = value
        }
        result
    }
}

class SessionScope {
    HttpSession raw

    def propertyMissing(String name) { raw.getAttribute(name) }

    def propertyMissing(String name, value) { raw.setAttribute(name, value) }
}

/** Values set in this request are seen now and in the next request only. */
class FlashScope {
    private final HttpSession session
    private final Map previous
    private final Map next = [:]

    FlashScope(HttpSession session) {
        this.session = session
        previous = (Map) session.getAttribute('webhost.flash') ?: [:]
        session.removeAttribute('webhost.flash')
    }

    def propertyMissing(String name) { next.containsKey(name) ? next[name] : previous[name] }

    def propertyMissing(String name, value) { next[name] = value }

    void store() { if (next) session.setAttribute('webhost.flash', next) }
}

class HostRequest {
    HttpServletRequest raw

    String getMethod() { raw.method }

    String getUri() { raw.requestURI }

    def propertyMissing(String name) { raw.getAttribute(name) }

    def propertyMissing(String name, value) { raw.setAttribute(name, value) }

    UploadedFile getFile(String name) {
        // On a request that is not multipart this stub gives an empty file instead of failing; in
        // Grails, getFile exists only on a multipart request.
        def part = raw.contentType?.startsWith('multipart/') ? raw.getPart(name) : null
        new UploadedFile(part: part)
    }
}

class UploadedFile {
    Part part

    boolean isEmpty() { !part || part.size == 0 }

    String getOriginalFilename() { part?.submittedFileName }

    String getContentType() { part?.contentType }

    byte[] getBytes() { part ? part.inputStream.bytes : new byte[0] }

    void transferTo(File file) { file.bytes = getBytes() }
}
