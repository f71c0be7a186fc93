/*
 * Drives the shop flows end to end on Robolectric, from the screens through the app's view models
 * and network calls to the test backend, and checks both what the screens show and what lands in
 * the backend's store. The helpers build on each other: open and layOut start and lay out
 * activities, next follows the intents they fire, and waitUntil polls while pumping the main
 * looper so background calls can post their results. order places an order through the app's own
 * pay call and then overwrites its state, and orders opens the order list on a tab. Data set up
 * outside the UI goes into the store under its lock.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.fenvivia.app.R
import com.fenvivia.app.TestSupport
import com.fenvivia.app.TestSupport.laidOut
import com.fenvivia.app.adpter.OrderAdapter
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.bean.shop.ShopBean
import com.fenvivia.app.network.RetrofitHelper
import com.google.gson.Gson
import com.seldato.common.utils.RegexUtil
import com.xgr.easypay.base.IPayInfo
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The shop jobs (J14, J23, J28-J35) from their screens, through the real view models, network code
 * and the backend replacement. WeChat Pay answers failed and Alipay cancel (unpaid); one test swaps
 * in a WeChat Pay that succeeds and marks the order paid in the backend's store.
 */
@RunWith(RobolectricTestRunner::class)
class ShopJobsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access calls TestSupport.startBackend() again and uses the store it
     * returns; every read or write of the store's lists below locks on that object.
     */
    private val store get() = TestSupport.startBackend().store

    @After
    fun payStandInBack() = payWith(null)

    // ------------------------------------------------------------------ helpers

    private fun waitUntil(condition: () -> Boolean) = TestSupport.waitUntil {
        // Each poll first runs 20 ms of the main looper's fake time, so results that background
        // calls post to the main thread get delivered before the condition is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> open(intent: Intent): A {
        // The activity class is resolved from the intent's component, so only explicit intents
        // work; an implicit one fails the !!.
        val type = Class.forName(intent.component!!.className) as Class<A>
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so the layout pass that follows has views to measure.
        return Robolectric.buildActivity(type, intent).setup().visible().get().also { layOut(it) }
    }

    /**
     * Builds an explicit intent to A and applies the extras to it before opening it.
     */
    private inline fun <reified A : Activity> open(extras: Intent.() -> Unit = {}): A =
        open(Intent(ctx, A::class.java).apply(extras))

    private fun layOut(a: Activity) {
        laidOut(a.window.decorView)
        // Drains the main looper so work posted during layout, such as RecyclerView binding, runs
        // before the caller looks at views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the next started-activity intent, so each call uses up one; it is null when nothing was
     * started.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    private fun str(id: Int) = ctx.getString(id)

    /**
     * Text of the most recent toast shown in the test, or null if none has been shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Row [pos] of a list, laid out so its views exist. */
    private fun row(a: Activity, list: RecyclerView, pos: Int): View {
        // RecyclerView only creates view holders during layout, so the list is laid out first; the
        // !! fails if [pos] was not laid out.
        layOut(a)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Depth-first search for the first TextView whose text equals [text] exactly; it finds buttons
     * located by their label and returns null when no view matches.
     */
    private fun withText(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { withText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the positive button of the dialog fragment shown under [tag]. */
    private fun confirm(a: FragmentActivity, tag: String) {
        // Runs the pending fragment transaction first; until then findFragmentByTag returns null
        // and the cast fails.
        shadowOf(Looper.getMainLooper()).idle()
        (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
            .findViewById<View>(R.id.tv_positive).performClick()
    }

    /**
     * Runs the suspend [call] on the IO dispatcher and polls until it has stored a value; a call
     * that throws or returns null leaves result null, so the condition never holds.
     */
    private fun <T> fetch(call: suspend () -> T): T {
        var result: T? = null
        GlobalScope.launch(Dispatchers.IO) { result = call() }
        waitUntil { result != null }
        return result!!
    }

    /**
     * Returns a new filtered list of the user's orders in store order, including orders marked
     * deleted, taken under the store's lock.
     */
    private fun mine(u: Store.User) = synchronized(store) { store.orders.filter { it.userId == u.id } }

    /**
     * Writes the address straight into the store, bypassing the app; the id comes from the store's
     * shared counter, and the address is the default one unless [isDefault] is 0.
     */
    private fun address(u: Store.User, isDefault: Int = 1) = synchronized(store) {
        Store.Address().apply {
            id = store.nextId++; userId = u.id; this.isDefault = isDefault; name = "王五"; mobile = "13912345678"
            street = "长安街1号"; areaCode = "110101"; code = areaCode; provinceName = "北京市"; cityName = "北京市"
            areaName = "东城区"; address = "北京市北京市东城区"
            store.addresses.add(this)
        }
    }

    /** An order placed through the app's pay call, then given [flag] in the store. */
    private fun order(u: Store.User, type: String, productId: Int, flag: Int): Store.Order {
        // Type "2" orders get a fresh address id; the course orders here, type "1", carry none.
        val bean = ShopBean().apply {
            this.type = type; this.productId = "$productId"
            if (type == "2") addressId = "${address(u).id}"
        }
        // The backend creates the order when it handles this pay request, so the order is taken
        // from the store afterwards instead of being built here.
        fetch { RetrofitHelper.api.wechatPay(Gson().toJson(bean).toRequestBody("application/json".toMediaType())) }
        // Takes the user's newest order and forces its state; across these tests flag 0 is unpaid,
        // 1 paid, 2 cancelled and 3 refunded.
        return mine(u).last().also { synchronized(store) { it.flag = flag } }
    }

    /** Test-only WeChat Pay that takes the money: marks the user's latest order paid, then answers success. */
    private fun payWith(strategy: WXPay?) =
        WXPay::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, strategy)

    private fun paying(u: Store.User) = object : WXPay() {
        override fun pay(activity: Activity?, payInfo: IPayInfo?, callback: IPayCallback?) {
            // Runs after the app's pay request has created the order, so the user's last order is
            // the one just placed.
            synchronized(store) { store.orders.last { it.userId == u.id }.flag = 1 }
            callback!!.success()
        }
    }

    /** The order list on tab [tab], loaded from the server. */
    private fun orders(tab: Int = 0): Pair<OrderActivity, RecyclerView> {
        // The pager is switched without smooth scrolling so the tab's page is created by the next
        // layout.
        val act = open<OrderActivity>()
        act.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewpager).setCurrentItem(tab, false)
        layOut(act)
        // "f" plus the position is the tag ViewPager2's FragmentStateAdapter gives its pages by
        // default.
        val list = act.supportFragmentManager.findFragmentByTag("f$tab")!!.requireView()
            .findViewById<RecyclerView>(R.id.rv_order)
        // Waits for the loading dialog to close, which marks the end of the list request.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        return act to list
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun j14_addEditAndDeleteAnAddress_theSixthHitsTheLimit() {
        // Covers the address book through its screens: empty and bad input, create, edit, delete,
        // and the backend's limit of five addresses.
        val u = TestSupport.logIn("13800000014")
        val list = open<AddressActivity> { putExtra("bundle_type", true) }
        list.click(R.id.fl_add_address)
        // Kept and reopened later to get a fresh, empty form.
        val newForm = next(list)
        var form = open<AddressEditActivity>(newForm)
        // An empty form is rejected on the name before anything else is checked.
        form.click(R.id.btn_add_address)
        assertEquals(str(R.string.consignee_name_cannot_empty), toast())
        form.type(R.id.edit_name, "张三")
        // A three-digit number fails the phone format check.
        form.type(R.id.edit_phone, "123")
        form.click(R.id.btn_add_address)
        assertEquals(str(R.string.hint_phone_error), toast())
        form.type(R.id.edit_phone, "13912345678")
        form.type(R.id.edit_address, "科技园1号")
        form.click(R.id.ll_select_location)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        for ((column, index) in listOf(1 to 2, 2 to 1, 3 to 1)) // 广东省 深圳市 南山区
            // Each pair is a picker column, found by its "options" tag, and the row index clicked
            // in that column.
            picker.findViewWithTag<ListView>("options$column").performItemClick(null, index, index.toLong())
        picker.findViewWithTag<View>("submit").performClick()
        assertEquals("广东省深圳市南山区", form.text(R.id.tv_location))
        form.click(R.id.btn_add_address)
        waitUntil { form.isFinishing }
        // Robolectric does not pass results between activities it builds separately, so the result
        // the form returned is handed to the list by hand.
        shadowOf(list).receiveResult(newForm, Activity.RESULT_OK, null)
        val rv = list.findViewById<RecyclerView>(R.id.rv_address)
        waitUntil { rv.adapter!!.itemCount == 1 }
        // The district chosen in the picker is what decides the stored area code.
        assertEquals("440305", synchronized(store) { store.addresses.single { it.userId == u.id }.code })
        assertEquals("广东省深圳市南山区", row(list, rv, 0).findViewById<TextView>(R.id.tv_address).text.toString())

        row(list, rv, 0).findViewById<View>(R.id.tv_edit).performClick()
        val editForm = next(list)
        form = open(editForm)
        form.type(R.id.edit_name, "李四")
        form.click(R.id.btn_add_address)
        waitUntil { form.isFinishing }
        assertEquals("李四", synchronized(store) { store.addresses.single { it.userId == u.id }.name })

        // Opening the same edit intent again gives a new form for the same address, this time to
        // delete it.
        form = open(editForm)
        withText(form.window.decorView, str(R.string.delete))!!.performClick()
        confirm(form, "AddressEditActivity")
        waitUntil { form.isFinishing }
        assertTrue(synchronized(store) { store.addresses.none { it.userId == u.id } })

        // Five stored addresses reach the limit before the sixth is submitted.
        repeat(5) { address(u, 0) }
        form = open(newForm)
        form.type(R.id.edit_name, "赵六")
        form.type(R.id.edit_phone, "13912345678")
        form.type(R.id.edit_address, "科技园2号")
        form.click(R.id.ll_select_location)
        // Submits the picker without choosing anything, so its default location fills the form.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithTag<View>("submit").performClick()
        form.click(R.id.btn_add_address)
        waitUntil { toast() == "最多保存5个地址" }
        // The rejected form stays open for the user to change it.
        assertFalse(form.isFinishing)
    }

    @Test
    fun j23_buyAProduct_leavesAnUnpaidOrderAndOpensTheOrderList() {
        val u = TestSupport.logIn("13800000023")
        // Uses the first product the backend lists.
        val goods = fetch { RetrofitHelper.api.getCommodityList() }.data!!.result[0]
        val act = open<CommodityOrderActivity> { putExtra("bundle_bean", goods) }
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        act.click(R.id.btn_pay)
        // Paying before an address is chosen is refused with a toast.
        assertEquals(str(R.string.fill_address), toast())

        val home = address(u, 0)
        act.click(R.id.rl_add_address)
        val pick = next(act)
        val addresses = open<AddressActivity>(pick)
        val rv = addresses.findViewById<RecyclerView>(R.id.rv_address)
        waitUntil { rv.adapter!!.itemCount == 1 }
        // A tap on a row in pick mode sets the list's result and finishes it.
        row(addresses, rv, 0).performClick()
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).resultIntent)
        assertEquals(home.address, act.text(R.id.tv_address))

        act.click(R.id.btn_pay)
        waitUntil { act.isFinishing }
        assertEquals(str(R.string.payment_failed), toast())
        assertEquals(OrderActivity::class.java.name, next(act).component!!.className)
        val o = mine(u).single()
        assertEquals(0, o.flag)
        assertEquals(goods.id, o.productId)
        assertEquals(home.id, o.userAddress.id)
    }

    @Test
    fun j28_buyACourseWithACoupon_unpaidThenPaid() {
        val u = TestSupport.logIn("13800000028")
        // Takes the first recommended course priced 90 or more, so the coupon applies; for
        // example, a course at 90 is then expected to cost 70.
        val course = fetch { RetrofitHelper.api.getRecommendList(1, 1) }.data!!.result.map { it.classes }.first { it.price >= 90 }
        val price = course.price - 20 // NEW2024 takes 20 off from 90 up
        // The coupon is redeemed through the API, skipping the coupon screen that j29 covers.
        fetch { RetrofitHelper.api.exchangeCoupon("NEW2024") }
        // Kept so the same purchase can be opened again once paying succeeds.
        val buy = Intent(ctx, CourseOrderActivity::class.java).putExtra("bundle_bean", course)
        val act = open<CourseOrderActivity>(buy)
        act.click(R.id.rl_coupon)
        val pick = next(act)
        val coupons = open<CouponActivity>(pick)
        // The confirm button appears once the coupon list has loaded.
        waitUntil { coupons.findViewById<View>(R.id.btn_confirm).visibility == View.VISIBLE }
        coupons.click(R.id.btn_confirm)
        assertEquals(str(R.string.please_select_coupon), toast())
        row(coupons, coupons.findViewById(R.id.rv_coupon), 0).performClick()
        coupons.click(R.id.btn_confirm)
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).resultIntent)
        waitUntil { act.text(R.id.tv_coupon_price).startsWith(str(R.string.reduced)) }
        assertEquals(str(R.string.reduced) + "20", act.text(R.id.tv_coupon_price))
        // The pay button's label shows the reduced price as formatted by RegexUtil.
        assertTrue(act.text(R.id.btn_pay).contains(RegexUtil.convertRate2Decimal(price)))

        act.click(R.id.btn_pay)
        waitUntil { act.isFinishing }
        assertEquals(OrderActivity::class.java.name, next(act).component!!.className)
        assertEquals(0, mine(u).single().flag)
        // The stored amount is the reduced price, not the list price.
        assertEquals(price, mine(u).single().amount, 0.001)

        payWith(paying(u))
        val again = open<CourseOrderActivity>(buy)
        again.click(R.id.btn_pay)
        waitUntil { again.isFinishing }
        val success = next(again)
        assertEquals(PaySuccessActivity::class.java.name, success.component!!.className)
        assertEquals(PaySuccessActivity.TYPE_COURSE, success.getIntExtra("bundle_type", 0))
        assertTrue(fetch { RetrofitHelper.api.getIsBuyCourse("${course.id}") }.data!!)
    }

    @Test
    fun j29_redeemACouponCode() {
        val u = TestSupport.logIn("13800000029")
        val act = open<CouponActivity> { putExtra("bundle_type", true) }
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        act.click(R.id.tv_exchange_coupon)
        assertEquals(str(R.string.please_enter_coupon_code), toast())
        act.type(R.id.edit_coupon_code, "NEW2024")
        act.click(R.id.tv_exchange_coupon)
        val rv = act.findViewById<RecyclerView>(R.id.rv_coupon)
        waitUntil { (rv.adapter as com.fenvivia.app.adpter.CouponAdapter).data.size == 1 }
        assertEquals(1, synchronized(store) { store.coupons.count { it.userId == u.id } })
        // The code field is cleared after a successful exchange.
        assertEquals("", act.text(R.id.edit_coupon_code))
    }

    @Test
    fun j30_theTabsFilterTheOrdersByState() {
        val u = TestSupport.logIn("13800000030")
        // Three orders, one each unpaid, paid and cancelled.
        order(u, "1", 101, 0)
        order(u, "2", 201, 1)
        order(u, "1", 102, 2)
        val act = open<OrderActivity>()
        // A tab visited again gets a new view, which loads its rows again.
        for ((tab, flags) in listOf(0 to setOf(0, 1, 2), 1 to setOf(0), 2 to setOf(1), 3 to setOf(2), 0 to setOf(0, 1, 2), 1 to setOf(0))) {
            act.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewpager).setCurrentItem(tab, false)
            layOut(act)
            val list = act.supportFragmentManager.findFragmentByTag("f$tab")!!.requireView().findViewById<RecyclerView>(R.id.rv_order)
            // The adapter can be null before the first load, so it is cast as nullable; each tab
            // must show exactly the expected set of order states.
            waitUntil { (list.adapter as OrderAdapter?)?.data?.map { it.order.flag }?.toSet() == flags }
        }
        // An order for a course without a subject name shows no subject.
        val course = TestSupport.seedClass("101")
        // The subject name is blanked in the backend's seeded course under the store's lock.
        synchronized(store) { course.addProperty("subjectName", "") }
        try {
            val (again, list) = orders()
            waitUntil { (list.adapter as OrderAdapter).data.any { it.subjectName == "" } }
            val at = (list.adapter as OrderAdapter).data.indexOfFirst { it.subjectName == "" }
            assertEquals("", row(again, list, at).findViewById<TextView>(R.id.btn_subject).text.toString())
        } finally {
            // Restores the name even when an assertion fails, so later tests see the seeded course
            // as before.
            synchronized(store) { course.addProperty("subjectName", "语文") }
        }
    }

    @Test
    fun j31_cancelAnUnpaidOrder() {
        val u = TestSupport.logIn("13800000031")
        order(u, "1", 101, 0)
        val (act, list) = orders()
        waitUntil { list.adapter!!.itemCount == 1 }
        val cancel = row(act, list, 0).findViewById<View>(R.id.btn_order_cancel)
        cancel.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        cancel.performClick() // ignored while the dialog shows
        confirm(act, "OrderFragment")
        waitUntil { toast() == str(R.string.order_cancelled_successfully) }
        // Cancelling sets the order's state to 2 and leaves one order in the store.
        assertEquals(2, mine(u).single().flag)
        // The reloaded row shows the cancelled order, without the unpaid order's amount.
        waitUntil { (list.adapter as OrderAdapter).data.single().order.flag == 2 }
        assertEquals("", row(act, list, 0).findViewById<TextView>(R.id.tv_actual_payment).text.toString())
    }

    @Test
    fun j32_deleteAnOrder() {
        val u = TestSupport.logIn("13800000032")
        order(u, "1", 101, 1)
        val (act, list) = orders()
        waitUntil { list.adapter!!.itemCount == 1 }
        row(act, list, 0).findViewById<View>(R.id.btn_order_delete).performClick()
        confirm(act, "OrderFragment")
        waitUntil { toast() == str(R.string.order_delete_successfully) }
        // Deleting keeps the order in the store and only marks it deleted; the list then no longer
        // shows it.
        assertTrue(mine(u).single().deleted)
        waitUntil { (list.adapter as OrderAdapter).data.isEmpty() }
    }

    @Test
    fun j33_payAnOrderAgain_failureKeepsTheScreenForARetry() {
        val u = TestSupport.logIn("13800000033")
        order(u, "1", 101, 0)
        val (act, list) = orders()
        waitUntil { list.adapter!!.itemCount == 1 }
        row(act, list, 0).findViewById<View>(R.id.btn_order_pay).performClick()
        val pay = open<PayAgainActivity>(next(act))
        // The order was placed through WeChat Pay, so that method starts ticked.
        assertTrue(pay.findViewById<android.widget.CheckBox>(R.id.cb_pay_wechat).isChecked)
        pay.click(R.id.btn_pay)
        waitUntil { toast() == str(R.string.payment_failed) }
        assertFalse(pay.isFinishing)
        pay.click(R.id.ll_pay_alipay)
        pay.click(R.id.btn_pay)
        waitUntil { toast() == str(R.string.payment_cancellation) }
        // A cancelled Alipay payment also keeps the screen open for another try.
        assertFalse(pay.isFinishing)
        // Neither failed attempt changes the stored pay type or the unpaid state.
        assertEquals(1, mine(u).single().payType)
        assertEquals(0, mine(u).single().flag)

        // An order paid by neither way ticks no box: Pay sends nothing and leaves no dialog up.
        synchronized(store) { mine(u).single().payType = 0 }
        val (again, rows) = orders()
        waitUntil { rows.adapter!!.itemCount == 1 }
        row(again, rows, 0).findViewById<View>(R.id.btn_order_pay).performClick()
        val unticked = open<PayAgainActivity>(next(again))
        unticked.click(R.id.btn_pay)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun j34_readAPaidOrdersDetailsAndTheInvoicePage() {
        val u = TestSupport.logIn("13800000034")
        // A paid goods order, which comes with a delivery address.
        val o = order(u, "2", 201, 1)
        val (act, list) = orders()
        waitUntil { list.adapter!!.itemCount == 1 }
        row(act, list, 0).performClick()
        val tap = next(act)
        val detail = open<CommodityOrderDetailActivity>(tap)
        // The detail loads from the server; the paid label marks that it has arrived.
        waitUntil { detail.text(R.id.tv_order_flag) == str(R.string.paid) }
        // Once an order is paid, its address can no longer be edited.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.img_address_edit).visibility)
        assertEquals(o.orderNo, detail.text(R.id.tv_order_no))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_apply_after_sales).visibility)
        withText(detail.window.decorView, str(R.string.invoicing))!!.performClick()
        assertFalse(open<InvoiceActivity>(next(detail)).isFinishing)

        // While unpaid, the delivery address can still be changed.
        val unpaid = (tap.getSerializableExtra("bundle_bean") as OrderBean).apply { order.flag = 0 }
        // putExtra replaces the bean in the same intent, so this opens the same order shown as
        // unpaid while the store still has it paid.
        val unpaidDetail = open<CommodityOrderDetailActivity>(tap.putExtra("bundle_bean", unpaid))
        assertEquals(View.VISIBLE, unpaidDetail.findViewById<View>(R.id.img_address_edit).visibility)
        unpaidDetail.click(R.id.img_address_edit)
        assertEquals(AddressActivity::class.java.name, next(unpaidDetail).component!!.className)
    }

    @Test
    fun j35_refundAPaidCourse() {
        val u = TestSupport.logIn("13800000035")
        order(u, "1", 101, 1)
        val (act, list) = orders()
        waitUntil { list.adapter!!.itemCount == 1 }
        // Course orders open their detail from the row's detail button, not from a tap on the row.
        row(act, list, 0).findViewById<View>(R.id.btn_order_detail).performClick()
        val detail = open<CourseOrderDetailActivity>(next(act))
        detail.click(R.id.tv_apply_after_sales)
        val refund = open<RefundActivity>(next(detail))
        refund.click(R.id.tv_apply_refund)
        confirm(refund, "RefundActivity")
        waitUntil { refund.text(R.id.tv_order_flag) == str(R.string.refund_successfully) }
        // A refund sets the order's state to 3, and the refund screen returns RESULT_OK to its
        // caller.
        assertEquals(3, mine(u).single().flag)
        assertEquals(Activity.RESULT_OK, shadowOf(refund).resultCode)
    }
}
