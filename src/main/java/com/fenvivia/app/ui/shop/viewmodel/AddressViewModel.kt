/*
 * Backs the shop address screens by wrapping the delete, list and save address requests and
 * turning a bundled province.json asset into region tables. Each request runs in BaseViewModel's
 * launch, moves the Retrofit call onto Dispatchers.IO and reports its outcome through LiveData;
 * the second lambda handles failures. Region data loads lazily: getAddress calls getRegionData
 * while mProvinceList is empty, and getRegionData fills mProvinceList, then mCityList and
 * mAreaList from it in the same order.
 */
package com.fenvivia.app.ui.shop.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.bean.shop.ProvinceBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddressViewModel : BaseViewModel() {

    var addressList: MutableLiveData<List<AddressBean>> = MutableLiveData()

    var addressSuccess: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Emits the localized success text when deletion returns code 200, and null on any other code
     * or on failure, so observers read null as failure.
     */
    val deleteAddress: MutableLiveData<String> = MutableLiveData()

    fun deleteAddress(id: Int) {

        launch(
            {
                val result = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.deleteAddress(id.toString())
                }

                if (result.code == 200) {
                    deleteAddress.value = MyApplication.context.getString(R.string.delete_successfully)
                } else {
                    deleteAddress.value = null
                }

            },
            {
                ThrowableDispose.requestFailed(it)
                deleteAddress.value = null
            }
        )
    }

    fun getAddressList() {


        launch(
            {
                val result = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.getAddressList()
                }

                if (result.code == 200) {
                    addressList.value = result.data
                } else {
                    // A non-200 code publishes null, as a failure does, so observers see null
                    // rather than an empty list or the previous list.
                    addressList.value = null
                }

            },
            {
                ThrowableDispose.requestFailed(it)
                addressList.value = null
            }
        )
    }


    fun saveAddress(
        name: String,
        id: String,
        mobile: String,
        street: String,
        areaCode: String,
        isDefault: String
    ) {

        launch(
            {
                val result = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.saveAddress(name, id, mobile, street, areaCode, isDefault)
                }

                if (result.code == 200) {
                    addressSuccess.value = true
                } else {
                    addressSuccess.value = false
                    // The server's message is appended to the failure message.
                    ToastUtil.show(MyApplication.context.getString(R.string.failed_save_address)+result.message.orEmpty())
                }

            },
            {
                // Unlike the non-200 branch, no toast with a server message is shown here; the
                // error goes to ThrowableDispose.requestFailed instead.
                addressSuccess.value = false
                ThrowableDispose.requestFailed(it)
            }
        )
    }


    /**
     * Indexed by province position: mCityList[i] holds the city names of mProvinceList[i], and
     * mAreaList[i][n] holds the area names of city n in that province.
     */
    val mCityList: ArrayList<List<String>> = ArrayList()
    val mAreaList: ArrayList<ArrayList<ArrayList<String>>> = ArrayList()

    /**
     * 根据地址编号解析具体地址
     */
    fun getAddress(context: Context, code: String?): String {
        // An empty or null code returns an empty string without loading region data.
        if (TextUtils.isEmpty(code))
            return ""
        if (mProvinceList.isEmpty())
            getRegionData(context)
        // Only area codes are matched. The first match joins the province, city and area names
        // with no separator, so "P", "C" and "A" give "PCA"; no match gives "".
        for (provinceBean: ProvinceBean in mProvinceList) {
            for (cityBean: ProvinceBean.CityBean in provinceBean.cityList) {
                for (areaBean: ProvinceBean.CityBean.AresBean in cityBean.areList.orEmpty()) {
                    if (areaBean.code == code) {
                        return provinceBean.name + cityBean.name + areaBean.name
                    }
                }
            }
        }
        return ""
    }

    fun getRegionData(context: Context) {

        val listType = object : TypeToken<ArrayList<ProvinceBean?>?>() {}.type

        mProvinceList = Gson().fromJson(
            getJson(context, "province.json"),
            listType
        )

        // Rows are appended, one per province, in the same order as mProvinceList.
        for (i in 0 until mProvinceList.size) {
            var cityNames = ArrayList<String>()
            var areaNames= ArrayList<ArrayList<String>>();
            for (n in 0 until mProvinceList[i].cityList.size) {
                cityNames.add(mProvinceList[i].cityList[n].name!!)
                var cityAreaNames = ArrayList<String>()
                // A city with a null or empty area list gets a single "" entry, so every inner
                // list has an element. For example, cities C1 (areas A1, A2) and C2 (none) yield
                // cityNames [C1, C2] and areaNames [[A1, A2], [""]].
                if (mProvinceList[i].cityList[n].areList == null) {
                    cityAreaNames.add("")
                } else {
                    if (mProvinceList[i].cityList[n].areList.isEmpty()) {
                        cityAreaNames.add("")
                    } else {
                        for (z in 0 until mProvinceList[i].cityList[n].areList.size) {
                            cityAreaNames.add(mProvinceList[i].cityList[n].areList[z].name)
                        }
                    }
                }
                areaNames.add(cityAreaNames)
            }
            mCityList.add(cityNames)
            mAreaList.add(areaNames)
        }
    }

    var mProvinceList: List<ProvinceBean> = ArrayList()

    private fun getJson(context: Context, fileName: String): String {
        return try {
            // The asset is read into a buffer sized by available() and decoded as UTF-8; an
            // IOException prints its stack trace and returns an empty string.
            val stream = context.assets.open(fileName)
            val bytes = ByteArray(stream.available())
            stream.read(bytes)
            stream.close()
            String(bytes, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
