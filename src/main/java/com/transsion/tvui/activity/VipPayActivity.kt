/*
 * Hosts a single VipPayFragment in vipPayFragmentContainer and has no key or back handling of its
 * own. The fragment is added only when the activity starts fresh.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import binding.VipPayBinding
import com.transsion.baseui.activity.BaseActivity
import com.transsion.tvui.R
import com.transsion.tvui.fragment.VipPayFragment

class VipPayActivity : BaseActivity<VipPayBinding>() {

    override fun createViewBinding(): VipPayBinding = VipPayBinding.inflate(layoutInflater)

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        // A restored fragment manager already holds the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.vipPayFragmentContainer, VipPayFragment.newInstance(), "VipPayFragment")
            .commit()
    }
}
