/*
 * Keeps values in sync by pushing each value to every connected observer. A BaseProperty reads its
 * value through a Getter and hands it to its observers. It also follows observers that are
 * themselves observable, so a chain or cycle is reached with each observer called once per push.
 * CallbackProperty adds itself to that set, so its own setter receives the value too. bind() makes
 * two properties observe each other, which gives two-way sync that does not echo back and forth.
 * get() is not a plain read: it broadcasts the current value before returning it.
 */
package app.helpers;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public class Bindings {

    public static <T> void bind(Property<T> a, Property<T> b) {
        // A property bound to itself would become its own observer, so it is skipped. Two distinct
        // properties each end up in the other's observer set.
        if (a.equals(b)) {
            return;
        }
        connect(a, b);
        connect(b, a);
    }

    public static <T> void connect(ObservableValue<T> a, Observer<T> b) {
        a.addObserver(b);
    }

    public interface Getter<T> {

        T get();
    }

    public interface Observer<T> {

        void onChanged(T newValue);
    }

    public interface ObservableValue<T> extends Getter<T> {

        Set<Observer<T>> getObservers();

        T notifyObservers(T value);

        void addObserver(Observer<T> b);
    }

    public static class BaseProperty<T> implements ObservableValue<T> {
        private Getter<T> getter;
        private Set<Observer<T>> observers = new HashSet<>();

        public BaseProperty(Getter<T> sub) {
            this.getter = sub;
        }

        @Override
        public final T get() {
            // Every observer in the graph, including a CallbackProperty's own setter, receives the
            // value returned by the getter before get() returns it.
            return notifyObservers(getter.get());
        }

        @Override
        public Set<Observer<T>> getObservers() {
            return observers;
        }

        @Override
        public final T notifyObservers(T value) {
            for (Observer<T> child : this.collectObservers()) {
                child.onChanged(value);
            }
            return value;
        }

        @Override
        public void addObserver(Observer<T> b) {
            observers.add(b);
        }

        /** Collects all observers, including those of observers that are observable themselves. */
        protected Set<Observer<T>> collectObservers() {
            // This is a breadth-first walk, and the collected set stops cycles. With a and b bound
            // both ways, a push from a collects b, then b's observer a, and the walk ends there
            // because b is already collected.
            Queue<Observer<T>> q = new ArrayDeque<Observer<T>>(observers);
            Set<Observer<T>> collected = new HashSet<>();
            while (!q.isEmpty()) {
                Observer<T> current = q.poll();
                collected.add(current);
                if (current instanceof ObservableValue) {
                    for (Observer<T> observer : ((ObservableValue<T>) current).getObservers()) {
                        if (!collected.contains(observer)) {
                            q.add(observer);
                        }
                    }
                }
            }
            return collected;
        }
    }

    public interface Property<T> extends ObservableValue<T>, Observer<T> {

        /** Sets the value: every observer, the property's own setter included, receives it. */
        default void set(T value) {
            notifyObservers(value);
        }
    }


    public final static class CallbackProperty<T> extends BaseProperty<T> implements Property<T> {
        private Observer<T> setter;

        public CallbackProperty(Getter<T> getter, Observer<T> setter) {
            super(getter);
            this.setter = setter;
        }

        @Override
        public void onChanged(T newValue) {
            this.setter.onChanged(newValue);
        }

        @Override
        protected Set<Observer<T>> collectObservers() {
            Set<Observer<T>> observers = super.collectObservers();
            // Adding itself lets a push from this property reach its own setter. Because the
            // result is a set, the setter runs once even when the graph already led back here.
            observers.add(this);
            return observers;
        }
    }
}
