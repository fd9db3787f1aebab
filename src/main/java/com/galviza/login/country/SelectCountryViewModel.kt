/*
 * Loads the stored country list once, on an IO coroutine started when the view model is created.
 * It publishes the list along with a first-letter index built from it. selectIndex turns a picked
 * letter into a list position, and selectCountry wraps a pick in a CountryEvent. The page observes
 * each LiveData.
 */
package com.galviza.login.country

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galviza.loginapi.bean.Country
import country.CountrySpManager
import event.CountryEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 国家选择页的数据：国家列表、侧边栏的首字母索引、按索引跳转的位置，以及选中国家的事件。
 */
class SelectCountryViewModel(application: Application) : AndroidViewModel(application) {
    private val countriesLive = MutableLiveData<List<Country>>()
    private val indexesLive = MutableLiveData<List<String>>()
    private val positionLive = MutableLiveData<Int?>()
    private val countryEventLive = MutableLiveData<CountryEvent<Country>?>()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val list = CountrySpManager.getInstance().getCountryList(application).orEmpty()
            // postValue is needed because this runs off the main thread.
            countriesLive.postValue(list)
            // One uppercase first letter per name, kept in order of first appearance. For example,
            // Albania, Brazil, Bolivia give A, B.
            indexesLive.postValue(list.map { it.name.take(1).uppercase() }.distinct())
        }
    }

    fun countries(): LiveData<List<Country>> = countriesLive

    fun indexes(): LiveData<List<String>> = indexesLive

    fun position(): LiveData<Int?> = positionLive

    fun countryEvent(): LiveData<CountryEvent<Country>?> = countryEventLive

    /** Moves the list to the first country whose name starts with [index]. */
    fun selectIndex(index: String) {
        // Until the load posts, value is null and no country is found. With the list above, "b"
        // gives position 1 because case is ignored. A miss leaves the position unchanged.
        val position = countriesLive.value.orEmpty().indexOfFirst { it.name.startsWith(index, ignoreCase = true) }
        if (position >= 0) positionLive.value = position
    }

    /** The user picked [country]. */
    fun selectCountry(country: Country) {
        countryEventLive.value = CountryEvent(country)
    }
}
