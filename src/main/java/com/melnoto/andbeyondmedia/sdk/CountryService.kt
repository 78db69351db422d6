package com.melnoto.andbeyondmedia.sdk

import gw.b_2
import java.util.HashMap
import kw.f_2
import kw.u_2

interface CountryService {
    @f_2("maxmind.php")
    fun getConfig(): b_2<CountryModel>

    /**
     * This overload takes params and calls a different endpoint than the no-argument one.
     */
    @f_2("check")
    fun getConfig(@u_2 params: HashMap<String, Any>): b_2<CountryModel>

}
