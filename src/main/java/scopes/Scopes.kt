package scopes

import jobs.newServiceJob
import kotlinx.coroutines.Job

/** The same supervisor job as [newServiceJob]. */
fun newScopeJob(): Job = newServiceJob()
