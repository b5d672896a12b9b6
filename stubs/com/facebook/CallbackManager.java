// Stand-in for the Facebook SDK's callback manager: PoemActivity only creates one.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
