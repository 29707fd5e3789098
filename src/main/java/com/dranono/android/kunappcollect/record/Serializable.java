package com.dranono.android.kunappcollect.record;

/**
 * This interface represents the ability to serialize and unserialize object.
 *
 */

interface Serializable {
    /**
     * Serialize the object and return the serialized data.
     *
     * @return the serialized data
     */
    byte[] serialize();

    /**
     * Unserialize the data and restore the object.
     *
     * @param data the data to unserialize
     */
    void unserialize(byte[] data);

}
