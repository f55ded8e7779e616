package org.brabelor.render.sync;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Manages timeline signal callbacks from native code.
 * Provides an upcall stub that native code can call to pass a signaled timeline value to Java.
 */
public class TimelineManager {
    private final Arena upcallArena;
    private final MemorySegment upcallStub;
    private volatile long lastSignaledValue = 0;

    public TimelineManager() {
        this.upcallArena = Arena.ofShared();
        try {
            // Create method handle for the callback
            var onTimelineSignalHandle = MethodHandles.lookup()
                    .findVirtual(TimelineManager.class, "onTimelineSignal",
                            MethodType.methodType(void.class, long.class))
                    .bindTo(this);

            // Create function descriptor: void(long)
            var descriptor = FunctionDescriptor.ofVoid(
                    ValueLayout.JAVA_LONG
            );

            // Create upcall stub for native code to call
            this.upcallStub = Linker.nativeLinker().upcallStub(
                    onTimelineSignalHandle, descriptor, upcallArena);

        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new RuntimeException("Failed to initialize timeline callback", e);
        }
    }

    /**
     * Callback invoked by native code when a timeline value is signaled.
     * @param value The timeline value that was signaled
     */
    private void onTimelineSignal(long value) {
        System.out.println("[Java] Received timeline signal: " + value);
        lastSignaledValue = value;
    }

    public MemorySegment getUpcallStub() {
        return upcallStub;
    }

    public long getLastSignaledValue() {
        return lastSignaledValue;
    }

    public void shutdown() {
        upcallArena.close();
    }
}
