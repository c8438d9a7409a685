<h1>Password Assistance</h1>
<form method="post" action="${h.url('/appUser/sendKey')}">
<p>Username <input type="text" name="userName"/></p>
<p>Email address <input type="text" name="email"/></p>
<input type="submit" value="Send Code"/>
</form>
