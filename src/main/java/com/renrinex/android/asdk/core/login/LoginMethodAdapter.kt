/*
 * Supplies the login screen's RecyclerView with one row per LoginMethod and gives every row the
 * shared loginId so its click can be tagged with it. Callers fill loginMethods and set loginId,
 * then notify the adapter. The row layout is picked when a holder is created, based on screen
 * orientation and list size. Binding itself is handed to LoginMethodViewHolder.
 */
package com.renrinex.android.asdk.core.login

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.core.net.entity.LoginMethod

class LoginMethodAdapter(val activity: LoginActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val loginMethods = ArrayList<LoginMethod>()
    /**
     * Starts empty; each row receives whatever value is set here at the moment it is bound.
     */
    var loginId: String = ""
    override fun getItemCount(): Int {
        return loginMethods.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LoginMethodViewHolder).let {
            // A position past the end of the list is skipped, so that row keeps its previous
            // content.
            if (loginMethods.size > position) {
                with(loginMethods[position]) {
                    it.bind(this, loginId)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return activity.let {
            // In landscape, a list of exactly two methods inflates R.layout.j and a list of
            // exactly one inflates R.layout.i. Three or more methods, and every portrait case, use
            // R.layout.h. Because this runs at creation, holders made before the list changed size
            // keep their old layout.
            if (it.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ){
                if (loginMethods.size == 2){
                    LoginMethodViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.j, parent, false)
                    )
                }else if (loginMethods.size == 1){
                    LoginMethodViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.i, parent, false)
                    )
                }else{
                    LoginMethodViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.h, parent, false)
                    )
                }
            }else{
                LoginMethodViewHolder(
                    LayoutInflater.from(activity).inflate(R.layout.h, parent, false)
                )
            }
        }

    }
}
