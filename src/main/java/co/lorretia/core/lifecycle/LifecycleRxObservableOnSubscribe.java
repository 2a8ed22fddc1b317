package co.lorretia.core.lifecycle;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;

/**
 * Адаптер между ObservableOnSubscribe и LifecycleOwner, переданным в конструктор:
 * значение отправляется подписчику только когда LifecycleOwner в активном состоянии,
 * иначе оно будет доставлено при переходе в активное состояние.
 */
public abstract class LifecycleRxObservableOnSubscribe<T> implements ObservableOnSubscribe<T>, ILifecycleObservable {

    /**
     * состояние жизненного цикла
     */
    private LifecycleOwner.STATE state = LifecycleOwner.STATE.INACTIVE;
    /**
     * слабая ссылка на LifecycleOwner, очищается в {@link #onDestroy()}
     */
    private WeakReference<LifecycleOwner> owner;
    /**
     * эмиттер, через который отправляются значения подписчику
     */
    private ObservableEmitter<T> emitter;
    /**
     * было ли текущее значение доставлено подписчику
     */
    private boolean isDelivered = false;

    /**
     * содержит значение, которое должно быть отправлено
     */
    private T value;

    /**
     * The owner must not be null: the constructor registers with it at once through the weak
     * reference.
     */
    public LifecycleRxObservableOnSubscribe(LifecycleOwner owner) {
        this.owner = new WeakReference<>(owner);
        getLifecycleOwner().registerLifecycleObserve(this);
    }

    protected final LifecycleOwner.STATE getState() {
        return state;
    }

    /**
     * запоминает эмиттер и сразу отдает ранее установленное, но не доставленное значение
     */
    @Override
    public void subscribe(ObservableEmitter<T> e) {
        emitter = e;

        // Only a non-null value that was not yet delivered is replayed. A value already sent while
        // active is not repeated to a new emitter.
        if (getValue() != null && !isDelivered) {
            getEmmiter().onNext(getValue());
            isDelivered = true;
        }
    }

    public T getValue() {
        return value;
    }

    /**
     * Устанавливает значение; отправляет его сразу, если LifecycleOwner активен,
     * иначе откладывает до перехода в активное состояние.
     *
     * @param value текущее значение которое устанавливается
     */
    public void setValue(T value) {
        // While isInBlock returns true, the value is dropped entirely, not stored for later.
        if (!isInBlock()) {
            this.value = value;
            if (getEmmiter() != null && isAttachedLifecycleOwner() && isAttachedLifecycleOwner()
                    && getCurrentLifecycleState() == LifecycleOwner.STATE.ACTIVE) {
                getEmmiter().onNext(value);
                isDelivered = true;
            } else {
                // The value is kept but not sent; onActive or the next subscribe delivers it. A
                // newer setValue overwrites it, so only the latest pending value survives.
                isDelivered = false;
            }
        }
    }

    public abstract void load();

    /**
     * Hook for subclasses; returning true makes setValue ignore incoming values.
     */
    protected boolean isInBlock() {
        return false;
    }

    /**
     * Returns false once onDestroy has cleared the owner or the owner has been garbage-collected.
     */
    protected boolean isAttachedLifecycleOwner() {
        boolean isAttached = false;
        try {
            if (owner != null && owner.get() != null) {
                isAttached = true;
            }
        } catch (NullPointerException e) {
        }
        return isAttached;
    }

    /**
     * Returns null if the owner was collected. Throws if onDestroy has already set the reference
     * to null.
     */
    protected LifecycleOwner getLifecycleOwner() {
        return owner.get();
    }

    public ObservableEmitter<T> getEmmiter() {
        return emitter;
    }

    protected LifecycleOwner.STATE getCurrentLifecycleState() {
        return state;
    }

    /**
     * переход в активное состояние: отправляет недоставленное значение
     */
    @Override
    public void onActive() {
        state = LifecycleOwner.STATE.ACTIVE;

        // Sends the pending value only while the emitter is not disposed; otherwise it stays
        // pending for a later subscribe.
        if (!isDelivered) {
            if (getEmmiter() != null && !getEmmiter().isDisposed() && value != null) {
                getEmmiter().onNext(value);
                isDelivered = true;
            }
        }
    }

    @Override
    public void onInactive() {
        // Values set while inactive are held until onActive.
        state = LifecycleOwner.STATE.INACTIVE;
    }

    /**
     * отсоединяется от LifecycleOwner
     */
    @Override
    public void onDestroy() {
        // After this, setValue never emits because isAttachedLifecycleOwner is false, but
        // subscribe can still replay a pending value.
        try {
            state = LifecycleOwner.STATE.DESTROY;
            if (isAttachedLifecycleOwner()) {
                owner.clear();
                owner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
