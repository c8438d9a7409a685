/*
 * Part of the stand-in for the Grails web host: the small tag library the views use - escaping,
 * links, and plain scaffolding of domain objects (a table of a list, the fields of one object,
 * a form of its bindable fields).
 */
package webhost

import java.lang.reflect.Modifier
import org.hibernate.proxy.HibernateProxyHelper

class ViewHelper {
    static final List<String> HIDDEN = ['sequrityCode']
    static final List<String> CARRIED = ['tenant.id', 'structure.id', 'level.id', 'unit.id', 'property.id', 'ticket.id', 'page']
    final String context
    final Object controller
    final Map model

    ViewHelper(String context, Object controller, Map model) {
        this.context = context
        this.controller = controller
        this.model = model
    }

    String e(Object v) { v == null ? '' : v.toString().replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace('"', '&quot;').replace("'", '&#39;') }

    String url(String path) { context + path }

    String link(Object text, String path) { "<a href=\"${e(url(path))}\">${e(text)}</a>" }

    boolean isDomain(Object o) { o != null && classOf(o) in Binder.domains }

    static Class classOf(Object o) { HibernateProxyHelper.getClassWithoutInitializingProxy(o) }

    String controllerOf(Object o) { classOf(o).simpleName.uncapitalize() }

    boolean hasAction(String name) { controller.hasProperty(name) && controller[name] instanceof Closure }

    /** Bindable single-valued properties of a domain object, in declared order. */
    List<MetaBeanProperty> fields(Object o) {
        def cls = classOf(o)
        def order = cls.declaredFields*.name
        cls.metaClass.properties.findAll {
            it instanceof MetaBeanProperty && it.setter && !Modifier.isStatic(it.modifiers) && !(it.name in Binder.SKIP) &&
                !(it.name in HIDDEN) && !Collection.isAssignableFrom(it.type) && order.contains(it.name)
        }.sort { order.indexOf(it.name) }
    }

    List<String> collections(Object o) {
        def cls = classOf(o)
        cls.declaredFields.findAll { !Modifier.isStatic(it.modifiers) && Collection.isAssignableFrom(it.type) }*.name
    }

    String value(Object v) {
        if (isDomain(v)) return link(v, "/${controllerOf(v)}/show/${v.id}")
        if (v instanceof Date) return e(v.format('yyyy-MM-dd HH:mm'))
        e(v)
    }

    String table(Collection list) {
        if (!list) return '<p class="empty">Nothing found.</p>'
        def first = list.find { isDomain(it) }
        if (!first) return '<ul>' + list.collect { "<li>${e(it)}</li>" }.join('') + '</ul>'
        def cols = fields(first).findAll { !(it.name ==~ /(?i).*password/) }.take(6)
        '<table class="list"><tr><th>Id</th>' + cols.collect { "<th>${e(it.name)}</th>" }.join('') + '</tr>' +
            list.collect { o ->
                "<tr><td>${link(o.id, "/${controllerOf(o)}/show/${o.id}")}</td>" + cols.collect { "<td>${value(o[it.name])}</td>" }.join('') + '</tr>'
            }.join('') + '</table>'
    }

    String show(String name, Object o) {
        def rows = fields(o).findAll { !(it.name ==~ /(?i).*password/) }.collect { "<tr><th>${e(it.name)}</th><td>${value(o[it.name])}</td></tr>" }
        def html = "<table class=\"show\" id=\"${e(name)}\">" + rows.join('') + '</table>'
        def img = o.hasProperty('image') ? o.image : o.hasProperty('plan') ? o.plan : null
        if (img?.filePath) html += "<img src=\"${e(url('/' + img.filePath))}\" alt=\"image\"/>"
        collections(o).each { c ->
            def items = o[c] ?: []
            html += "<h3>${e(c)}</h3>" + table(items)
            def child = o.hasProperty('hasMany') ? o.hasMany[c] : null
            if (child) html += '<p>' + link("New ${child.simpleName}", "/${child.simpleName.uncapitalize()}/create?${name}.id=${o.id}") + '</p>'
        }
        html
    }

    String input(Object o, MetaBeanProperty p) {
        def n = e(p.name)
        def v = o[p.name]
        if (p.type in Binder.domains) return select(p.name, p.type, v?.id)
        if (p.name ==~ /(?i).*password/) return "<input type=\"password\" name=\"${n}\"/>"
        if (p.type == Date) return "<input type=\"date\" name=\"${n}\" value=\"${v ? v.format('yyyy-MM-dd') : ''}\"/>"
        if (p.type in [Boolean, boolean]) return "<input type=\"checkbox\" name=\"${n}\"${v ? ' checked' : ''}/>"
        if (p.name in ['description', 'body', 'detail', 'note', 'notes', 'message']) return "<textarea name=\"${n}\">${e(v)}</textarea>"
        "<input type=\"text\" name=\"${n}\" value=\"${e(v)}\"/>"
    }

    /** A select of every object of a domain class, named name.id, with an empty first option. */
    String select(String name, Class type, Object selectedId) {
        def options = type.list().collect { "<option value=\"${it.id}\"${selectedId?.toString() == it.id.toString() ? ' selected' : ''}>${e(it)}</option>" }
        "<select name=\"${e(name)}.id\"><option value=\"\"></option>${options.join('')}</select>"
    }

    /** Previous and Next links over a list of total items shown max at a time from offset. */
    String paginate(String path, Object total, int max, int offset) {
        // This stub makes only Previous and Next links, unlike Grails' paginate tag, which also
        // lists numbered page links.
        def at = { int o -> path + (path.contains('?') ? '&' : '?') + "offset=${o}" }
        '<p>' + (offset > 0 ? link('Previous', at(Math.max(0, offset - max))) + ' ' : '') + (offset + max < total ? link('Next', at(offset + max)) : '') + '</p>'
    }

    String hidden(String name, Object v) { "<input type=\"hidden\" name=\"${e(name)}\" value=\"${e(v)}\"/>" }

    /** A form of the object's fields, posting to save (new) or update, carrying the owner ids. */
    String form(String name, Object o, String viewName, Map params) {
        def action = viewName == 'create' || !o.id || !hasAction('update') ? 'save' : 'update'
        def html = "<form method=\"post\" enctype=\"multipart/form-data\" action=\"${e(url("/${params.controller}/${action}"))}\">"
        if (o.id) html += hidden('id', o.id)
        CARRIED.findAll { params[it] && !(it.split(/\./)[0] in fields(o)*.name) }.each { html += hidden(it, params[it]) }
        if (params.prevuri ?: params.uri) html += hidden('prevuri', params.prevuri ?: params.uri)
        html += '<table class="form">' + fields(o).collect { "<tr><th>${e(it.name)}</th><td>${input(o, it)}</td></tr>" }.join('') + '</table>'
        html + "<input type=\"submit\" value=\"${action == 'save' ? 'Create' : 'Update'}\"/></form>"
    }
}
