/*
 * Implements a single-settlement promise whose callbacks run as tasks queued on the AsyncExecutor
 * singleton. A promise moves once from pending to resolved or rejected. settle records the value
 * and queues one task that notifies every observer registered so far, then drops the observer
 * list. Chaining methods such as then, except and always each create a fresh pending promise and
 * register an observer on this one through observe. The new promise then settles from the
 * callback's return value or its thrown exception, or, for the async variants, from the outcome of
 * a returned promise via assume.
 */
package com.lorvibex.ane.utils;

import android.util.Log;

import com.lorvibex.ane.Utils;

import java.util.ArrayList;

public class Promise<T> {

    /**
     * Only the transition out of STATUS_PENDING is ever made, because resolve and reject ignore
     * any call after it.
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_RESOLVED = 1;
    private static final int STATUS_REJECTED = 2;

    /**
     * Holds either the resolved value of type T or the rejection Throwable, as status tells;
     * callbacks cast it accordingly.
     */
    Object contents;

    int status = STATUS_PENDING;
    /**
     * Observers waiting for the outcome. settle's queued task sets this to null after notifying,
     * and observe reads null as meaning notification has already happened.
     */
    ArrayList<IPromiseObserver<T>> observers = new ArrayList<IPromiseObserver<T>>();

    /**
     * Creates a pending promise that stays pending until resolve, reject or assume is called on
     * it.
     */
    public Promise() {
    }

    /**
     * Runs fn on a queued AsyncExecutor task rather than inside the constructor, handing it a
     * resolver bound to this promise. A throw from fn rejects the promise, but only if the
     * resolver has not settled it first.
     */
    public Promise(final IAction<IPromiseResolver<T>> fn) {
        final Promise<T> self = this;
        AsyncExecutor.GetInstance().QueueAsync(new IAction0() {
            @Override
            public void invoke() {
                try {
                    fn.invoke(new IPromiseResolver<T>() {
                        @Override
                        public void resolve(T val) {
                            self.resolve(val);
                        }

                        @Override
                        public void resolve(Promise<T> promise) {
                            self.assume(promise);
                        }

                        @Override
                        public void reject(Throwable e) {
                            self.reject(e);
                        }
                    });
                } catch (Throwable t) {
                    self.reject(t);
                }
            }
        });
    }

    /**
     * A second settle attempt is silently dropped, so the first of resolve or reject wins; e.g.
     * reject after resolve(5) leaves the value 5.
     */
    public void reject(Throwable e) {
        if(this.status != STATUS_PENDING) {
            return;
        }
        settle(false, e);
    }

    public void resolve(T val) {
        if(this.status != STATUS_PENDING) {
            return;
        }
        settle(true, val);
    }

    /**
     * Takes over the outcome of another promise when that promise settles, unless this promise
     * has settled by then.
     */
    public void assume(Promise<T> promise) {
        // Goes through observe, so if the other promise has already notified its observers, its
        // outcome arrives here on a later queued task.
        promise.observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                resolve(val);
            }

            @Override
            public void on_rejected(Throwable e) {
                reject(e);
            }
        });
    }

    /**
     * Status and contents change at once, but observers hear about it only when the queued task
     * runs, so a caller of resolve never sees callbacks run inline.
     */
    private void settle(boolean success, Object value) {
        if(success) {
            this.status = STATUS_RESOLVED;
        } else {
            this.status = STATUS_REJECTED;
        }
        this.contents = value;

        final Promise<T> self = this;
        AsyncExecutor.GetInstance().QueueAsync(new IAction0() {
            @Override
            public void invoke() {
                // Observers added through observe between settle and this task are still in the
                // list, so they are notified here too.
                for(IPromiseObserver<T> obs: self.observers) {
                    if(status == STATUS_RESOLVED) {
                        obs.on_resolved((T)self.contents);
                    } else {
                        obs.on_rejected((Throwable)self.contents);
                    }
                }
                // A rejection with no observer at notification time is logged, since nothing else
                // would report it.
                if(status == STATUS_REJECTED && self.observers.isEmpty()) {
                    Log.e("meduzikane.promise", "Unhandled rejection: " + Utils.ToString(self.contents));
                }
                // Null marks delivery as done, so later observe calls schedule their own one-off
                // callback instead of joining the list.
                self.observers = null;
            }
        });
    }

    /**
     * Before delivery the observer joins the list. After delivery it gets its own queued callback
     * built from the stored status and contents. Either way it is called once and never from
     * inside this call.
     */
    private void observe(final IPromiseObserver<T> observer) {
        if(this.observers == null) {
            final Promise<T> self = this;
            AsyncExecutor.GetInstance().QueueAsync(new IAction0() {
                @Override
                public void invoke() {
                    if(self.status == STATUS_RESOLVED) {
                        observer.on_resolved((T)self.contents);
                    } else {
                        observer.on_rejected((Throwable)self.contents);
                    }
                }
            });
        } else {
            observers.add(observer);
        }
    }

    /**
     * Recovers from a rejection with another promise: the new promise adopts the outcome of what
     * on_rej returns, while a resolved value passes through unchanged. A throw from on_rej rejects
     * the new promise.
     */
    public Promise<T> except_async(final IFunc<Promise<T>, Throwable> on_rej) {
        final Promise<T> promise = new Promise<T>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                promise.resolve(val);
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    promise.assume(on_rej.invoke(e));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Recovers with a plain value: if this promise rejects with e, the new promise resolves to
     * on_rej(e). A resolution passes through as is.
     */
    public Promise<T> except(final IFunc<T, Throwable> on_rej) {
        final Promise<T> promise = new Promise<T>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                promise.resolve(val);
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    promise.resolve(on_rej.invoke(e));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Runs fn on either outcome and then forwards that same outcome. If fn throws, its throwable
     * replaces the outcome, so a resolved 4 becomes a rejection.
     */
    public Promise<T> always(final IAction0 fn) {
        final Promise<T> promise = new Promise<T>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    fn.invoke();
                    promise.resolve(val);
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    fn.invoke();
                    promise.reject(e);
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Maps a resolved value through on_suc. For example, Resolve(2).then(x -> x * 3) gives a
     * promise that resolves to 6 once the first promise's notification task runs. Rejections pass
     * through untouched.
     */
    public <P> Promise<P> then(final IFunc<P, T> on_suc) {
        final Promise<P> promise = new Promise<P>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    promise.resolve(on_suc.invoke(val));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                promise.reject(e);
            }
        });
        return promise;
    }

    /**
     * Like then, but on_suc returns a promise, and the new promise adopts its eventual outcome
     * through assume.
     */
    public <P> Promise<P> then_async(final IFunc<Promise<P>, T> on_suc) {
        final Promise<P> promise = new Promise<P>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    promise.assume(on_suc.invoke(val));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                promise.reject(e);
            }
        });
        return promise;
    }

    /**
     * Handles both outcomes with plain values, so a rejection handled by on_rej ends as a
     * resolution of the new promise.
     */
    public <P> Promise<P> then(final IFunc<P, T> on_suc, final IFunc<P, Throwable> on_rej) {
        final Promise<P> promise = new Promise<P>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    promise.resolve(on_suc.invoke(val));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    promise.resolve(on_rej.invoke(e));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Handles both outcomes by adopting the promise that each handler returns.
     */
    public <P> Promise<P> then_async(final IFunc<Promise<P>, T> on_suc, final IFunc<Promise<P>, Throwable> on_rej) {
        final Promise<P> promise = new Promise<P>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    promise.assume(on_suc.invoke(val));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    promise.assume(on_rej.invoke(e));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Mixed form: success adopts the promise on_suc returns, while failure resolves to the plain
     * value from on_rej.
     */
    public <P> Promise<P> then_async1(final IFunc<Promise<P>, T> on_suc, final IFunc<P, Throwable> on_rej) {
        final Promise<P> promise = new Promise<P>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    promise.assume(on_suc.invoke(val));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    promise.resolve(on_rej.invoke(e));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Mixed form: success maps to a plain value, while failure adopts the promise on_rej returns.
     */
    public <P> Promise<P> then_async2(final IFunc<P, T> on_suc, final IFunc<Promise<P>, Throwable> on_rej) {
        final Promise<P> promise = new Promise<P>();
        observe(new IPromiseObserver<T>() {
            @Override
            public void on_resolved(T val) {
                try {
                    promise.resolve(on_suc.invoke(val));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }

            @Override
            public void on_rejected(Throwable e) {
                try {
                    promise.assume(on_rej.invoke(e));
                } catch (Throwable t) {
                    promise.reject(t);
                }
            }
        });
        return promise;
    }

    /**
     * Returns an already resolved promise; its observers are still called from queued tasks.
     */
    public static <T> Promise<T> Resolve(T val) {
        Promise<T> promise = new Promise<T>();
        promise.resolve(val);
        return promise;
    }

    /**
     * Returns an already rejected promise. Unless an observer is attached before the notification
     * task runs, the rejection is logged as unhandled.
     */
    public static <T> Promise<T> Reject(Throwable val) {
        Promise<T> promise = new Promise<T>();
        promise.reject(val);
        return promise;
    }
}
