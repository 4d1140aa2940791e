/*
 * Signs the user in through a WebView and hands the resulting session cookies to the rest of the
 * app. Each time the activity starts, it wipes the WebView's cookies and subscribes to a
 * CookieWebViewClient before loading the server page. On every resource request the client reads
 * the cookies for the server host. Once both SMSESSION and JSESSIONID are present, it publishes
 * the cookie list. The activity acts on the first list only: it saves the cookies to CookieStore,
 * opens SynchronisationActivity and closes itself. The subscription lasts only from onStart to
 * onStop.
 */
package com.briviza.srm4m.android.app.login

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.support.v7.app.AppCompatActivity
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.briviza.srm4m.android.app.synchronisation.SynchronisationActivity
import com.briviza.srm4m.android.services.CookieStore
import com.briviza.srm4m.android.utils.NetworkUtils
import com.briviza.srm4m.official.frontend_android.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayInputStream
import java.net.URL
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.inject

class LoginActivity : AppCompatActivity() {

  private val cookieStore by inject<CookieStore>()
  private var disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)
    
    supportActionBar?.title = "Login"
    
  }
  
  override fun onStart() {
    super.onStart()
    
    val webViewClient = CookieWebViewClient()
    // take(1) matters because later requests keep emitting while both cookies remain set.
    disposables.add(webViewClient.loginCookies.take(1).subscribe {
      // Cookie.toString gives name=value, so the list [SMSESSION=a, JSESSIONID=b] is stored as
      // "SMSESSION=a;JSESSIONID=b".
      cookieStore.setCookie(it.joinToString(";"))
      startActivity(Intent(this, SynchronisationActivity::class.java))
      finish()
    })
    
    // Cookies are cleared first because leftover session cookies would satisfy the client on its
    // first request. The WebView is set up only after the removal callback, so no page loads
    // before the wipe.
    CookieManager.getInstance().removeAllCookies {
      CookieManager.getInstance().flush()
      web_view.webViewClient = webViewClient
      web_view.settings.javaScriptEnabled = true
      web_view.setInitialScale(100) // If you want to zoom to exact 100%
      web_view.settings.builtInZoomControls = true
      web_view.settings.displayZoomControls = false
      web_view.loadUrl(NetworkUtils.serverUrl("https://portal.example/1T40/api/documentService/isAlive"))
    }
  }
  
  override fun onStop() {
    // This ends the cookie subscription while stopped; onStart makes a new one.
    disposables.clear()
    disposables = CompositeDisposable()
    super.onStop()
  }
  
  override fun onBackPressed() {
    finish()
  }
  
  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_login, menu)
    return true
  }
  
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.dismiss -> {
        finish()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }
  
  class CookieWebViewClient: WebViewClient() {
    /**
     * A PublishSubject reaches only current subscribers. hide() exposes it read-only, so only this
     * client can emit.
     */
    private val _loginCookies: PublishSubject<List<Cookie>> = PublishSubject.create()
    val loginCookies: Observable<List<Cookie>>
      get() = _loginCookies.hide()
    
    /**
     * Returning null lets the WebView fetch the resource normally. Once both session cookies
     * exist, it is answered with a locally built plain-text response instead.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
      super.shouldInterceptRequest(view, request)
      val uri = URL(NetworkUtils.serverUrl("https://portal.example/1T40/api/documentService/isAlive")).host
      val cookies = parseCookies(uri)
      val smSession = cookies.indexOfFirst { it.name == "SMSESSION" }
      val jSession = cookies.indexOfFirst { it.name == "JSESSIONID" }
      // indexOfFirst yields -1 for an absent name, so both cookies must be found.
      return if (smSession > -1 && jSession > -1) {
        _loginCookies.onNext(cookies)
        WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream("".toByteArray()))
      } else {
        null
      }
    }
    
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
      // Returning true keeps the WebView from loading the URL. With a server host of a.b, sso.a.b
      // loads but c.d does not, and a null request never loads.
      return request == null || (request.url.host?.endsWith(URL(NetworkUtils.serverUrl("https://portal.example/1T40/api/documentService/isAlive")).host) != true)
    }
    
    /**
     * Splits on ";" and then on "=", trimming both parts. "X=a=b" gives value "a", and "X=" gives
     * value "" because trailing empty parts are dropped. A null cookie string gives an empty list.
     */
    fun parseCookies(siteName: String): List<Cookie> {
      val cookieManager = CookieManager.getInstance()
      
      val cookies = mutableListOf<Cookie>()
      
      cookieManager.getCookie(siteName)?.let { stringCookies ->
        stringCookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach { cookie ->
          val components = cookie.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
          if (components.size >= 2) {
            val key = components[0].trimStart().trimEnd()
            val value = components[1].trimStart().trimEnd()
            cookies.add(Cookie(key, value))
          } else if (components.size == 1) {
            val key = components[0].trimStart().trimEnd()
            cookies.add(Cookie(key, ""))
          }
        }
      }
      
      return cookies.toList()
    }
  }
  
  /**
   * value is private, so it can be read only through toString.
   */
  data class Cookie(val name: String, private val value: String) {
    override fun toString(): String {
      return StringBuilder().append(name).append("=").append(value).toString()
    }
  }
  
}
