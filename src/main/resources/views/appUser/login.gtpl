<h1>Login</h1>
<form method="post" action="${h.url('/appUser/login')}">
<p>Username <input type="text" name="userName"/></p>
<p>Password <input type="password" name="password"/></p>
<input type="submit" value="Login"/>
</form>
<p>${h.link('Forgot your password?', '/appUser/forgotPass')}</p>
