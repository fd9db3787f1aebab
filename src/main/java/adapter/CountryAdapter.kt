/*
 * Shows countries as one TextView row each, reading the name and dialing code, and passes a tapped
 * row's country to the view model; updateData swaps the whole list and redraws every row.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galviza.login.country.SelectCountryViewModel
import com.galviza.loginapi.bean.Country
import com.transsion.subroom.R

/** 国家列表：每行显示国名与国际区号，点击即选中该国家。 */
class CountryAdapter(
    private val context: Context,
    private val viewModel: SelectCountryViewModel?,
    countries: List<Country>
) : RecyclerView.Adapter<CountryAdapter.CountryHolder>() {

    /**
     * Replaced wholesale by updateData; the list passed in is held, not copied.
     */
    private var items: List<Country> = countries

    class CountryHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun updateData(countries: List<Country>) {
        items = countries
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The row layout's root must itself be a TextView, or the cast fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder =
        CountryHolder(LayoutInflater.from(context).inflate(R.layout.item_login_country, parent, false) as TextView)

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        val country = items[position]
        // Two spaces separate name and code: name Foo with code 44 shows "Foo  +44".
        holder.textView.text = "${country.name}  +${country.code}"
        // With a null view model a tap does nothing.
        holder.textView.setOnClickListener { viewModel?.selectCountry(country) }
    }
}
