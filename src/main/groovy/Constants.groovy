/**
 * Holds static values shared across the program: numeric role ids, an upload folder path, and row
 * counts and step counts for the paginated structure/level and unit listings and for the tenant
 * and contact search results.
 */
class Constants {
    
    // :: Default Roles
    final static Integer DEFAULT_ADMIN  = 1
    /**
     * Shares the value 1 with DEFAULT_ADMIN, so both names identify the same role id.
     */
    final static Integer ADMINISTRATOR  = 1
    final static Integer CONTENT_MANAGER = 2
    final static Integer TENANT = 3
    
    // :: Setting default path
    final static String UPLOAD_FOLDER = '/usr/local/jakarta/tomcat/webapps/ntouch/uploads/'
    
    // :: Structure/Levels paginate
    final static Integer STRUC_LEV_PAGE_MAX        = 15
    final static Integer STRUC_LEV_PAGE_MAXSTEPS   = 10
    
    // :: Set number of rows per page for the listUnits
    final static Integer LEV_UNIT_PAGE_MAX        = 5
    final static Integer LEV_UNIT_PAGE_MAXSTEPS   = 10
    
    // :: Set number of rows per page for the tenant search results
    final static Integer SEARCH_TENANT_PAGE_MAX       = 5
    
    // :: Set number of rows per page for the contact search results
    final static Integer SEARCH_CONTACT_PAGE_MAX       = 5
    
}
