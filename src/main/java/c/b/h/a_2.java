/*
 * Holds five static g_2 values: four come from passing a Callable to a static method of c.b.g.a_2,
 * and one comes from m.c(). Each Callable's call() delegates to its own a(), which reads the field
 * of a nested holder class. Under Java's class-initialization rules, that holder, and the object
 * it builds, is created only when the field is first read. The public a() and b() pass fields b
 * and c_4 back through c.b.g.a_2.
 */
package c.b.h;

import c.b.e.g.l;
import c.b.e.g.m;
import c.b.g_2;

import java.util.concurrent.Callable;

public final class a_2 {
    static final g_2 a = c.b.g.a_2.d(new h());
    static final g_2 b = c.b.g.a_2.a(new b_2());
    static final g_2 c_4 = c.b.g.a_2.b(new c_2());
    static final g_2 d = m.c();
    static final g_2 e = c.b.g.a_2.c(new f());

    public static g_2 a() {
        return c.b.g.a_2.a(b);
    }

    public static g_2 b() {
        return c.b.g.a_2.b(c_4);
    }

    static final class b_2 implements Callable {
        @Override
        public Object call() throws Exception {
            return a();
        }

        public g_2 a() throws Exception {
            return a_3.a;
        }
    }

    static final class h implements Callable {
        @Override
        public Object call() throws Exception {
            return a();
        }

        public g_2 a() throws Exception {
            return g.a;
        }
    }

    static final class f implements Callable {
        @Override
        public Object call() throws Exception {
            return a();
        }

        public g_2 a() throws Exception {
            return e_2.a;
        }
    }

    static final class c_2 implements Callable {
        @Override
        public Object call() throws Exception {
            return a();
        }

        public g_2 a() throws Exception {
            return d_2.a;
        }
    }

    /**
     * Holder classes: the JVM initializes each one once, under its own lock, so concurrent first
     * reads of a field all see the same single instance.
     */
    static final class e_2 {
        static final g_2 a = new c.b.e.g.e_2();
    }

    static final class d_2 {
        static final g_2 a = new c.b.e.g.d_2();
    }

    static final class a_3 {
        static final g_2 a = new c.b.e.g.b_2();
    }

    static final class g {
        static final g_2 a = new l();
    }
}
