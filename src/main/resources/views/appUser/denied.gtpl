<h1>Access denied</h1>
<p>You have no access to this page.</p>
