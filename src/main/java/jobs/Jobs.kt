package jobs

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/** A service's job: one failed coroutine does not cancel the others. */
fun newServiceJob(): Job = SupervisorJob()
