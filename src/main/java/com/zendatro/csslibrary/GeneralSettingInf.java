/*
 * Defines the base every general setting extends: an act key fixed at construction, plus abstract
 * type and value methods that each subclass supplies.
 */
package com.zendatro.csslibrary;

/**
 * A watch's general settings: each one is a GSobj, keyed by its act (e.g. "gs_refph"), of a type
 * numbered as in GeneralSetting (GS2, GS4, ...), with its value as the cloud stores it.
 */
public interface GeneralSettingInf {

    /**
     * Nested in an interface, so it is implicitly public and static. GeneralSetting reaches it as
     * plain GSobj by implementing the interface.
     */
    abstract class GSobj {
        private final String act;

        protected GSobj(String act) {
            this.act = act;
        }

        public String getAct() {
            return act;
        }

        /** The type number the cloud keeps with the value. */
        public abstract int getType();

        /** The value as the cloud keeps it: "1"/"0" for a switch, digits for a number. */
        public abstract String getValue();

        @Override
        public String toString() {
            return act + "=" + getValue();
        }
    }
}
