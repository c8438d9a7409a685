/*
 * Tests creating, showing, editing, paging, uploading and deleting structures, levels and units
 * through HTTP, checking the stored rows and Audit entries after each step. Helpers create records
 * as the admin and read them back by name inside a transaction. level makes its own parent
 * structure named S- plus the level name, so each test works on fresh records. Names carry an sj-
 * prefix so finders do not meet rows made by other test classes.
 */
import org.junit.Test

class StructureJobsTest {
    static Web admin = Web.as('admin', 'admin')

    static def find(Class c, String name) { c.withTransaction { c.findByName(name) } }

    /**
     * Matches only the start of the activity text, so the entry may carry more after the given
     * prefix.
     */
    static boolean audited(String a) { Audit.withTransaction { Audit.findByActivityLike(a + '%') != null } }

    static Structure structure(String name) {
        admin.post('/structure/save', [name: name, 'property.id': 1])
        find(Structure, name)
    }

    static Level level(String name) {
        admin.post('/level/save', [name: name, 'structure.id': structure("S-$name").id])
        find(Level, name)
    }

    @Test void structureJobs() {
        def web = AccessTest.user('sj-cm', 2)
        assert web.get('/structure/create').body.contains('name="name"')
        web.post('/structure/save', [name: 'sj-S1', location: 'North', 'property.id': 1])
        def s = find(Structure, 'sj-S1')
        // Save fills createdDate itself and writes the new id into the audit text.
        assert web.location.endsWith('/structure/list') && s.createdDate && audited("Create Structure: sj-S1, ID: $s.id")
        assert web.get("/structure/show/$s.id").body.contains('North')
        assert web.get("/structure/edit/$s.id").body.contains('value="sj-S1"')
        web.post('/structure/update', [id: s.id, name: 'sj-S2', 'property.id': 1])
        assert web.location.endsWith("/structure/show/$s.id") && web.body.contains('sj-S2') && audited('Update Structure: sj-S2')
        assert web.get("/structure/editcancel/$s.id").location.endsWith("/structure/show/$s.id")
        // Delete refuses GET with 405 and leaves the structure in place; only POST removes it.
        assert web.get("/structure/delete/$s.id").status == 405 && find(Structure, 'sj-S2')
        web.post("/structure/delete/$s.id")
        assert web.location.endsWith('/structure/list') && !find(Structure, 'sj-S2') && audited('Delete Structure: sj-S2')
    }

    @Test void structureListPaged() {
        (1..Constants.STRUC_LEV_PAGE_MAX).each { structure("sj-P$it") }
        def first = admin.get('/structure/list').body
        // The first list page links forward to offset 15 and shows no Previous link.
        assert first.contains('offset=15') && !first.contains('Previous')
        assert admin.get('/structure/list?offset=15').body.contains('Previous')
    }

    @Test void levelJobs() {
        def s = structure('sj-S3')
        assert admin.get("/level/create?structure.id=$s.id").body.contains('name="floorArea"')
        admin.post('/level/save', [name: 'sj-L1', floorArea: '90', 'structure.id': s.id])
        def l = find(Level, 'sj-L1')
        assert admin.location.endsWith("/structure/show/$s.id") && admin.body.contains('sj-L1') && audited('Create Level: sj-L1')
        assert admin.get('/level/list').body.contains('sj-L1')
        assert admin.get('/level/structurelist').location.endsWith('/structure/list')
        assert admin.get("/level/show/$l.id").body.contains('90')
        assert admin.get("/level/edit/$l.id").body.contains('value="sj-L1"')
        admin.post('/level/update', [id: l.id, name: 'sj-L2', 'structure.id': s.id])
        assert admin.location.endsWith("/level/show/$l.id") && admin.body.contains('sj-L2') && audited('Update Level: sj-L2')
        assert admin.get("/level/editcancel/$l.id").location.endsWith("/level/show/$l.id")
        assert admin.get("/level/createcancel?structure.id=$s.id").location.endsWith("/structure/show/$s.id")
        admin.post("/level/delete/$l.id", ['structure.id': s.id])
        assert admin.location.endsWith("/structure/show/$s.id") && !find(Level, 'sj-L2') && audited('Delete Level: sj-L2')
    }

    @Test void levelShowsItsUnitsPaged() {
        def l = level('sj-L3')
        (1..6).each { admin.post('/unit/save', [name: "sj-U3-$it", 'level.id': l.id]) }
        def page = admin.get("/level/show/$l.id").body
        assert page.contains('sj-U3-5') && !page.contains('sj-U3-6') && page.contains('offset=5')
        assert admin.get("/level/show/$l.id?offset=5").body.contains('sj-U3-6')
    }

    @Test void unitJobs() {
        def l = level('sj-L4')
        assert admin.get("/unit/create?level.id=$l.id").body.contains('name="floorArea"') && admin.get('/unit/create').status == 200
        admin.post('/unit/save', [name: '', 'level.id': l.id])
        // A blank name re-renders the form without redirecting and saves no unit.
        assert admin.location == null && admin.body.contains('name="floorArea"') && !find(Unit, '')
        admin.post('/unit/save', [name: 'sj-U1', floorArea: '12', 'level.id': l.id])
        def u = find(Unit, 'sj-U1')
        assert admin.location.endsWith("/level/show/$l.id") && admin.body.contains('sj-U1') && audited('Create Unit: sj-U1')
        assert admin.get('/unit/list').body.contains('sj-U1')
        assert admin.get("/unit/show/$u.id").body.contains('sj-L4') && admin.body.contains('tenant')
        assert admin.get("/unit/edit/$u.id").body.contains('value="sj-U1"')
        admin.post('/unit/update', [id: u.id, name: 'sj-U2', 'level.id': l.id])
        assert admin.location.endsWith("/unit/show/$u.id") && admin.body.contains('sj-U2') && audited('Update Unit: sj-U2')
        assert admin.get("/unit/editcancel/$u.id").location.endsWith("/unit/show/$u.id")
        assert admin.get("/unit/createcancel?level.id=$l.id").location.endsWith("/level/show/$l.id")
        // The delete form's hidden fields are scraped from the show page and posted back as they
        // are, so the request carries exactly what the form would send.
        def deleteForm = (admin.get("/unit/show/$u.id").body =~ /(?s)unit\/delete\/$u.id">(.*?)<\/form>/)[0][1]
        admin.post("/unit/delete/$u.id", (deleteForm =~ /name="([^"]+)" value="([^"]*)"/).collect().collectEntries { [it[1], it[2]] })
        assert admin.location.endsWith("/level/show/$l.id") && admin.body.contains('Unit sj-U2 deleted')
        assert !find(Unit, 'sj-U2') && audited('Delete Unit: sj-U2')
    }

    @Test void uploadsLandAndShowOrAreRefusedWhenEmpty() {
        def l = level('sj-L5')
        admin.post('/unit/save', [name: 'sj-U5', 'level.id': l.id])
        [structure: l.structure.id, level: l.id, unit: find(Unit, 'sj-U5').id].each { c, id ->
            admin.upload("/$c/upload/$id", [:], "sj-${c}.png", 'img')
            // The stored file name is a word-character prefix, an underscore and the uploaded
            // name, and the file on disk holds the uploaded content.
            def name = (admin.body =~ /uploads\/(\w+_sj-$c\.png)/)[0][1]
            assert admin.body.contains('File Successfully Uploaded') && new File(Constants.UPLOAD_FOLDER, name).text == 'img'
            admin.upload("/$c/upload/$id", [:], 'empty.png', '')
            // An empty file is refused with a redirect back to the parent's show page.
            assert admin.location.endsWith("/$c/show/$id") && admin.body.contains('File cannot be empty')
        }
    }

    @Test void missingIdGivesNotFound() {
        ['structure', 'level', 'unit'].each {
            // Id 99999 is expected to be unused, so each show page reports it missing.
            assert admin.get("/$it/show/99999").body.contains("${it.capitalize()} not found with id 99999")
        }
    }
}
