/*
 * Starts the app once and lets each Web object act as one browser. Its own cookie store keeps the
 * session made at login, and send follows redirects itself so the last Location stays readable
 * after each call. Every request method returns the same object, so calls chain and results are
 * read from status, body and location.
 */
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import webhost.WebHost

/** Test helper: the app started once on a free port over an in-memory database, and a browser-like client. */
class Web {
    static WebHost host
    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build()
    int status
    String body
    String location

    static synchronized WebHost start() {
        // synchronized together with ?: starts the host only once; port 0 lets the system pick a
        // free port, and DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection
        // is open.
        host = host ?: MyTms.start(0, 'jdbc:h2:mem:web;DB_CLOSE_DELAY=-1')
    }

    static Web as(String user, String password) { new Web().post('/appUser/login', [userName: user, password: password]) }

    Web get(String path) { send(HttpRequest.newBuilder(uri(path)).GET()) }

    Web post(String path, Map form = [:]) {
        def data = form.collect { k, v -> URLEncoder.encode(k.toString(), 'UTF-8') + '=' + URLEncoder.encode(v.toString(), 'UTF-8') }.join('&')
        send(HttpRequest.newBuilder(uri(path)).header('Content-Type', 'application/x-www-form-urlencoded').POST(HttpRequest.BodyPublishers.ofString(data)))
    }

    /** A multipart post with the given fields and a file part named file. */
    Web upload(String path, Map form, String fileName, String content) {
        def out = new StringBuilder()
        form.each { k, v -> out << "--b\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n" }
        out << "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\nContent-Type: text/plain\r\n\r\n$content\r\n--b--\r\n"
        send(HttpRequest.newBuilder(uri(path)).header('Content-Type', 'multipart/form-data; boundary=b').POST(HttpRequest.BodyPublishers.ofString(out.toString())))
    }

    private static URI uri(String path) { URI.create("http://localhost:${start().port}/mytms$path") }

    private Web send(HttpRequest.Builder request) {
        def response = client.send(request.build(), HttpResponse.BodyHandlers.ofString())
        // location is cleared first, so it stays null unless this call was redirected; after a
        // chain of 302s it holds the last hop, and other redirect codes are not followed.
        location = null
        while (response.statusCode() == 302) {
            location = response.headers().firstValue('Location').get()
            response = client.send(HttpRequest.newBuilder(URI.create("http://localhost:${host.port}").resolve(location)).GET().build(), HttpResponse.BodyHandlers.ofString())
        }
        status = response.statusCode()
        body = response.body()
        this
    }
}
