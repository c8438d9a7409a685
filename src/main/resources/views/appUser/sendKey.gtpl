<h1>Enter your code</h1>
<form method="post" action="${h.url('/appUser/sendCode')}">
${h.hidden('userId', appUser.id)}
<p>Code <input type="text" name="code"/></p>
<input type="submit" value="Reset Password"/>
</form>
