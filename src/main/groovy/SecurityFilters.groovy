class SecurityFilters {

  // one filters object serves every request, so found is kept on the request
  Boolean getFound() { request.found }
  void setFound(Boolean found) { request.found = found }

  def filters = {
    
    auth(controller: '*', action: '*') {
      before = {
        found = false
        // exclude login and account admin as needs to be accessible
        if (actionName=="forgotPass") {
          return true
        }
        if (actionName=="sendKey") {
          return true
        }
        if (actionName=="sendCode") {
          return true
        }
        if (!session.appUser && !actionName.equals('login')) {
          redirect(controller: 'appUser', action: 'login')
          found = true
          return false
        }
      }
    }
    // users may only change their own profile unless they are administrators
    profile(controller: 'appUser', action: '(cancel|delete|edit|update)') {
      before = {
        if (!found) {
          if ((session.appUser) && (session.appUser?.id != Long.parseLong(params.id))) {
            if (!(session.appUser?.appGroup?.id == Constants.ADMINISTRATOR)) {
              redirect(controller: 'appUser', action: 'deny')
              found = true
              return false
            }
          }
        }
      }
    }
    //user actions
    userAdmin(controller: 'appUser', action: '(list|show|create|save|audit)') {
      before = {
        if (!found) {
          // only administrators may manage users
          if (session.appUser && session.appUser?.appGroup?.id != Constants.ADMINISTRATOR) {
            redirect(controller: 'appUser', action: 'deny')
            found = true
            return false
          }
        }
      }
    }
    //configuration 
    configure(controller: 'property', action: '(cancel|list|show|delete|edit|update|create|save|audit)') {
      before = {
        if (!found) {
          // only administrators may change the configuration
          if (session.appUser && session.appUser?.appGroup?.id != Constants.ADMINISTRATOR) {
            redirect(controller: 'appUser', action: 'deny')
            found = true
            return false
          }
        }
      }
    }
    tenantRestrict(controller: '(structure|level|unit|document|message|search)', action: '*' ) {
      before = {
        if (!found) {
          // tenants have no access to these controllers
          if (session.appUser && session.appUser?.appGroup?.id == Constants.TENANT) {
            redirect(controller: 'appUser', action: 'deny')
            found = true
            return false
          }
        }
      }
    }
  }
}
