package unnamed;

/**
 * Runnable whose run() does nothing; the owner argument is not kept.
 */
final class Camera2Node$5 implements Runnable
    {
        private Camera2Node owner;

        Camera2Node$5(Camera2Node owner) {
            super();
        }
        @Override
        public final void run() {
        }
    }
