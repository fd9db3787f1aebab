/*
 * Shows a list of countries with a letter index bar and hands the chosen country back to the
 * calling screen as an activity result. onCreate binds the click and index listeners, then
 * observes four LiveData streams from SelectCountryViewModel. The country list fills the
 * RecyclerView, the index letters fill the SideBar, a country event ends the screen with that
 * country, and a position value scrolls the list. Letters tapped on the SideBar go to
 * viewModel.selectIndex, and only the position stream scrolls the list.
 */
package com.galviza.login.country

import adapter.CountryAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import binding.LoginSelectCountryBinding
import com.blankj.utilcode.util.KeyboardUtils
import com.transsion.baseui.activity.BaseActivity
import com.galviza.login.country.widget.SideBar
import com.galviza.loginapi.bean.Country
import event.CountryEvent

class LoginSelectCountryActivity : BaseActivity<LoginSelectCountryBinding>(), View.OnClickListener,
    SideBar.OnIndexSelectedListener {

    /**
     * Null until the first non-null country list arrives. After that, later lists reuse this
     * adapter through updateData.
     */
    private var adapter: CountryAdapter? = null
    private var viewModel: SelectCountryViewModel? = null

    override fun createViewBinding(): LoginSelectCountryBinding {
        return LoginSelectCountryBinding.inflate(layoutInflater)
    }

    private fun bindListeners() {
        binding.sideBar.setScrollerListener(this)
        binding.ivBack.setOnClickListener(this)
    }

    fun initViewModel(savedInstanceState: Bundle?) {
        // The view model is scoped to this activity, so the same instance and its data survive a
        // recreation such as a rotation.
        viewModel = ViewModelProvider(this).get(SelectCountryViewModel::class.java)
        viewModel?.countries()
            ?.observe(this) {
                if (it != null) {
                    showCountries(it)
                }
            }
        viewModel?.indexes()?.observe(this) {
            if (it != null) {
                showIndexes(it)
            }
        }
        viewModel?.countryEvent()?.observe(this) {
            handleCountryEvent(it)
        }
        viewModel?.position()?.observe(this) {
            scrollToPosition(it)
        }
    }

    /**
     * A null letter from the SideBar is ignored.
     */
    override fun onIndexSelected(index: String?) {
        if (index != null) {
            viewModel?.selectIndex(index)
        }
    }

    fun scrollToPosition(position: Int?) {
        if (position != null) {
            binding.recyclerView.scrollToPosition(position)
            val layoutManager = binding.recyclerView.layoutManager
            // scrollToPosition alone may leave the item anywhere on screen. An offset of 0 pins it
            // to the top edge, so position 12 puts item 12 first in view.
            if (layoutManager is LinearLayoutManager) {
                layoutManager.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    fun handleCountryEvent(countryEvent: CountryEvent<Country>?) {
        if (countryEvent != null) {
            returnCountry(countryEvent.data)
        }
    }

    fun returnCountry(country: Country?) {
        if (country != null) {
            val intent = Intent()
            // The whole Country object goes under the key "countryCode", so the caller must read
            // it with that key.
            intent.putExtra("countryCode", country )
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    fun showCountries(countries: List<Country>) {
        if (adapter == null){
            // Built with the application context rather than the activity, together with the view
            // model and the first list.
            adapter = CountryAdapter(applicationContext, viewModel, countries)
            binding.recyclerView.layoutManager = LinearLayoutManager(applicationContext)
            binding.recyclerView.adapter = adapter
        }else{
            adapter?.updateData(countries)
        }
    }

    fun showIndexes(indexes: List<String>) {
        binding.sideBar.setIndexs(indexes)
    }

    /**
     * Only ivBack registers this listener, so any click here means going back.
     */
    override fun onClick(v: View?) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindListeners()
        initViewModel(savedInstanceState)
        // The soft keyboard is hidden now and again on the list 200 ms later, after the view has
        // been attached and laid out.
        KeyboardUtils.hideSoftInput(this)
        binding.recyclerView.postDelayed(Runnable {
            KeyboardUtils.hideSoftInput(binding.recyclerView)
        }, 200)
    }

}
