package events

import com.nortazo.booster.mine.promo.RedeemResponse
import kotlinx.coroutines.flow.MutableSharedFlow

/** App-wide results of redeeming a reward, as they happen. */
object RedeemEvents {
    val redeemed = MutableSharedFlow<Result<RedeemResponse>>(extraBufferCapacity = 4)
}
