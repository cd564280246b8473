/*
 * View that inflates the failed-load layout into itself and lets callers set its title, its
 * subtitle and a click listener on the whole view.
 */
package com.seldatra.android.browser.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.seldatra.android.browser.R

class LoadTipsView(context: Context) : ConstraintLayout(context) {
    var root: View

    init {
        // Inflating with this as parent attaches the layout and returns the parent, so root holds
        // the LoadTipsView itself, not the inflated child.
        root = LayoutInflater.from(context).inflate(R.layout.idd_browser_webview_failed, this)
    }

    fun setClick(listener: OnClickListener?) {
        this.setOnClickListener(listener)
    }

    fun setSubTitle(subTitle: String) {
        // The lookup runs on every call, and the id must exist in the inflated layout, otherwise
        // setting text fails.
        findViewById<AppCompatTextView>(R.id.idd_bro_fail_txt_subtitle).text = subTitle
    }

    fun setTitle(title: String) {
        findViewById<AppCompatTextView>(R.id.idd_bro_fail_txt_title).text = title
    }
}
