package home

import androidx.fragment.app.Fragment
import com.nortazo.booster.databinding.FragmentHomeBinding

/** What the region observer needs from the home page. */
interface RegionObserverHost {
    fun getBinding(): FragmentHomeBinding
    fun getFragment(): Fragment
}
