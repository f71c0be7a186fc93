/*
 * Covers the Home tab's news tiles and mall entry, the web page's share dialog with its share and
 * favourite actions, and course search with saved history, all against the shared backend. Screens
 * are opened from the intents the previous screen started, so each step follows a real navigation.
 * Server answers are held back by locking the store, and seed arrays are swapped and restored to
 * reach edge cases. Results are checked both on screen and in the store's records and call counts.
 */
package com.fenvivia.app.ui.home

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.fenvivia.app.R
import com.fenvivia.app.ScreenTest
import com.fenvivia.app.TestSupport
import com.fenvivia.app.TestSupport.laidOut
import com.fenvivia.app.adpter.SearchAdapter
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.widget.ShareDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.seldato.common.utils.SharedPreferencesUtil
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** J18-J22: Home news, sharing and favouriting a web article, search, and the mall. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : ScreenTest() {

    /**
     * Takes the next started intent, fails when there is none, checks that it targets c, then
     * opens that screen with it.
     */
    private fun <T : Activity> openNext(c: Class<T>): T {
        val intent = next()!!
        assertEquals(c.name, intent.component?.className)
        return open(c, intent)
    }

    /**
     * The seed array under key as JSON objects; any element that is not an object fails the cast.
     */
    private fun seed(key: String) = store.seed.getAsJsonArray(key).map { it as JsonObject }

    private fun article(id: Int?, title: String = "新学期学习计划") = Intent(app, WebViewActivity::class.java)
        .putExtra("share", true).putExtra("url", "https://app.example/info" + (id?.let { "?id=$it" } ?: ""))
        .putExtra("title", title).putExtra("content", "制定适合自己的学习计划。")

    /** Opens the share dialog of a web page and returns its view. */
    private fun shareDialog(web: WebViewActivity): View {
        web.findViewById<View>(R.id.img_share).performClick()
        // The dialog fragment is added on the main looper, so the looper is idled before looking
        // it up.
        ShadowLooper.idleMainLooper()
        return web.supportFragmentManager.fragments.first { it is ShareDialog }.requireView()
    }

    @Test
    fun j18_homeNewsOpenTheirPages() {
        // Holding the store's lock leaves the home screen's news request unanswered while the
        // first tap is checked.
        val tiles = synchronized(TestSupport.startBackend().store) { // the server can't answer yet
            val main = open(MainActivity::class.java)
            listOf(R.id.img_home_new1, R.id.img_home_new2, R.id.img_home_new3, R.id.img_home_new4)
                .map { main.findViewById<View>(it) }.also {
                    it[0].performClick()
                    assertNull(next()) // before the news arrives a tap does nothing
                }
        }
        // Only news with isRecommend 1 feed the tiles, in seed order.
        val news = seed("news").filter { it["isRecommend"].asInt == 1 }
        var page: Intent? = null
        // Taps the first tile until the news has arrived and the tap starts a page.
        TestSupport.waitUntil { tiles[0].performClick(); page = next(); page != null }
        // The first three tiles open recommended news 0 to 2 as shareable web pages, and the
        // fourth opens the mall.
        for (i in 0..2) {
            if (i > 0) tiles[i].performClick().also { page = next() }
            assertEquals("https://app.example/info?id=${news[i]["id"].asInt}", page!!.getStringExtra("url"))
            assertTrue(page!!.getBooleanExtra("share", false))
        }
        tiles[3].performClick()
        assertEquals(MallActivity::class.java.name, next()!!.component?.className)
        val web = open(WebViewActivity::class.java, page)
        // The WebView was given exactly the URL from the intent.
        assertEquals(page!!.getStringExtra("url"), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        // Two news only: their tiles open them, the others do nothing.
        val all = store.seed.getAsJsonArray("news")
        // JsonObject.add with an existing key replaces the value, so the news array now holds only
        // its first two entries.
        synchronized(store) { store.seed.add("news", JsonArray().apply { add(all[0]); add(all[1]) }) }
        try {
            val few = open(MainActivity::class.java)
            // Once tile 2 opens a page, tiles 3 and 4 start nothing, even though tile 4 opens the
            // mall when there are more news.
            TestSupport.waitUntil { few.findViewById<View>(R.id.img_home_new2).performClick(); next() != null }
            few.findViewById<View>(R.id.img_home_new3).performClick()
            few.findViewById<View>(R.id.img_home_new4).performClick()
            assertNull(next())
        } finally {
            // Restores the full news array even when an assertion above fails.
            synchronized(store) { store.seed.add("news", all) }
        }
    }

    @Test
    fun j19_shareAnArticleToQQAndWeChat() {
        val web = open(WebViewActivity::class.java, article(1))
        // The shared link is the page URL with share=2 appended.
        val target = "https://app.example/info?id=1&share=2"
        shareDialog(web).findViewById<View>(R.id.ll_share_qq).performClick()
        // The QQ share fails here, and its toast carries the error text checked.
        assertEquals("分享失败：-6未安装QQ", ShadowToast.getTextOfLatestToast())
        shareDialog(web).findViewById<View>(R.id.ll_share_wechat).performClick()
        assertEquals(web.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast())
        // Installing the WeChat package lets the share go on and start an intent.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        shareDialog(web).findViewById<View>(R.id.ll_share_wechat).performClick()
        var sent: Intent? = null
        TestSupport.waitUntil { sent = next(); sent != null }
        // Every extra is turned into a string, so the title and link are found under whatever keys
        // they were put.
        @Suppress("DEPRECATION") val values = sent!!.extras!!.let { b -> b.keySet().map { b.get(it)?.toString() } }
        assertTrue(values.toString(), values.contains("新学期学习计划") && values.contains(target))
    }

    @Test
    fun j20_favouriteANewsPageAndBack() {
        val user = TestSupport.logIn()
        // Type 2 records are page favourites.
        fun favourites() = synchronized(store) { store.favorites.count { it.userId == user.id && it.type == 2 } }
        // Counts requests to the add endpoint, so a request the app never sent shows up as an
        // unchanged count.
        fun adds() = synchronized(store) { store.calls["action/student/favorites/add"] ?: 0 }
        val before = adds()
        // A page without an id can't be favourited: the star does nothing.
        val plain = open(WebViewActivity::class.java, article(null))
        // The star on the page without an id must reach no server; this is checked later through
        // the add count.
        shareDialog(plain).findViewById<View>(R.id.rl_favorites).performClick()
        val web = open(WebViewActivity::class.java, article(2))
        val dialog = shareDialog(web)
        val label = dialog.findViewById<TextView>(R.id.tv_favorites)
        dialog.findViewById<View>(R.id.rl_favorites).performClick()
        // Both the stored record and the dialog label must change before the test goes on.
        TestSupport.waitUntil { favourites() == 1 && label.text.toString() == web.getString(R.string.add_favorites) }
        // The favourite's id is the page URL's id value.
        assertEquals("2", store.favorites.single { it.userId == user.id }.favoritesId)
        assertEquals(before + 1, adds()) // the page without an id sent nothing
        dialog.findViewById<View>(R.id.rl_favorites).performClick()
        // A second tap removes the record and resets the label.
        TestSupport.waitUntil { favourites() == 0 && label.text.toString() == web.getString(R.string.favorites) }
    }

    @Test
    fun j21_searchCoursesKeepsHistory() {
        val search = open(SearchActivity::class.java)
        val edit = search.findViewById<EditText>(R.id.edit_search)
        // SearchActivity keeps its history as a JSON array string under history in the USER_DATA
        // preferences.
        val history = app.getSharedPreferences("USER_DATA", 0)
        // Enter on an empty field must neither search nor save history.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals(View.GONE, search.findViewById<View>(R.id.ll_result).visibility) // no word: no search
        assertNull(history.getString("history", null))
        edit.setText("阅读")
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // The expected results are the seed courses whose names contain the word, in seed order.
        val expected = seed("classes").map { it["name"].asString }.filter { "阅读" in it }
        val adapter = search.findViewById<RecyclerView>(R.id.rv_search_result).adapter as SearchAdapter
        TestSupport.waitUntil { adapter.data.isNotEmpty() }
        assertEquals(expected, adapter.data.map { (it as CourseBean).classes.name })
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tv_title).visibility)
        // The history now holds the one searched word.
        assertEquals("[\"阅读\"]", history.getString("history", null))
    }

    @Test
    fun j22_mallListsCommoditiesAndShowsOne() {
        open(MainActivity::class.java).findViewById<View>(R.id.ll_home_shop).performClick()
        val mall = openNext(MallActivity::class.java)
        val goods = seed("commodities")
        val rv = mall.findViewById<RecyclerView>(R.id.rv_commodity)
        // itemCount is the goods plus one header, so position 1 is the first commodity.
        TestSupport.waitUntil { rv.adapter!!.itemCount == goods.size + 1 } // a section header, then the goods
        laidOut(rv).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = openNext(CommodityDetailActivity::class.java)
        assertEquals(goods[0]["name"].asString, detail.findViewById<TextView>(R.id.tv_commodity_name).text.toString())
        // The price is shown as the seed price followed by 元.
        assertEquals("${goods[0]["price"].asString}元", detail.findViewById<TextView>(R.id.tv_commodity_price).text.toString())
        // The banner holds one page for each seeded image.
        assertEquals(goods[0]["images"].asJsonArray.size(), detail.findViewById<Banner<*, *>>(R.id.banner).realCount)
        detail.findViewById<View>(R.id.tv_purchase).performClick() // logged out: buying asks for a login
        assertEquals(OneKeyLoginActivity::class.java.name, next()!!.component?.className)
    }
}
