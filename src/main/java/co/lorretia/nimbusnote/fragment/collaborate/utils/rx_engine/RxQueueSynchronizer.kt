package co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The schedulers the queue engines run on: one thread each, so a queue's jobs run one after the
 * other.
 */
object RxQueueSynchronizer {
    val noteConverterScheduler: Scheduler by lazy { Schedulers.from(Executors.newSingleThreadExecutor()) }
}
