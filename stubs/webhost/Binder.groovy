/*
 * Part of the stand-in for the Grails web host: data binding of request params onto domain
 * objects, for new X(params) and x.properties = params. Associations bind by id (tenant.id),
 * numbers, booleans and dates (yyyy-MM-dd, yyyy-MM-ddTHH:mm) from form fields, an empty field as
 * null; hasMany collections, id and version are left.
 */
package webhost

import java.lang.reflect.Modifier
import org.grails.orm.hibernate.HibernateDatastore

class Binder {
    static final List<String> SKIP = ['id', 'version', 'class', 'metaClass', 'properties', 'errors', 'attached', 'dirty', 'dirtyPropertyNames']
    static Set<Class> domains = []

    static void install(HibernateDatastore datastore) {
        domains = datastore.mappingContext.persistentEntities*.javaClass as Set
        domains.each { Class cls ->
            cls.metaClass.constructor = { Map values ->
                def o = cls.getDeclaredConstructor().newInstance()
                bind(o, values)
                o
            }
            cls.metaClass.setProperties = { Map values -> bind(delegate, values) }
            cls.metaClass.getProperties = { -> values(delegate) }
        }
    }

    static void bind(Object o, Map values) {
        o.metaClass.properties.each { MetaProperty mp ->
            if (mp.name in SKIP || !values.containsKey(mp.name) || Modifier.isStatic(mp.modifiers)) return
            if (!(mp instanceof MetaBeanProperty) || !mp.setter || Collection.isAssignableFrom(mp.type)) return
            mp.setProperty(o, convert(values[mp.name], mp.type))
        }
    }

    /** x.properties: the object's bean properties, as Grails gives them. */
    static Map values(Object o) {
        o.metaClass.properties.findAll { !(it.name in SKIP) && !Modifier.isStatic(it.modifiers) && it instanceof MetaBeanProperty && it.getter }
                .collectEntries { [it.name, it.getProperty(o)] }
    }

    static Object convert(Object v, Class type) {
        if (v == null || type.isInstance(v) && !(v instanceof Map) && v != '') return v
        if (type in domains) return lookup(type, v instanceof Map ? v.id : v)
        if (v.getClass().isArray()) v = v[0]
        def s = v.toString().trim()
        if (type == String) return v.toString() == '' ? null : v.toString()
        if (s == '') return type.primitive ? (type == boolean ? false : 0.asType(type)) : null
        if (type == Date) return Date.parse(s.contains('T') ? "yyyy-MM-dd'T'HH:mm" : 'yyyy-MM-dd', s)
        if (type in [Boolean, boolean]) return s in ['on', 'true']
        s.asType(type)
    }

    static Object lookup(Class type, id) {
        id && id.toString() != 'null' ? type.get(id as Long) : null
    }
}
