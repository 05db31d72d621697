// Stand-in for the host program (PolyScope): the service a module registers to add its bindings.
package com.ur.injection;

public interface ServicesBinder {
    void bind(Binder binder);

    void load(Builder builder);
}
