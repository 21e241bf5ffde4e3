/*
 * A zero-argument callback whose kind selects the action. Kinds 0, 1 and 2 do nothing. Kind 3
 * reports that video info is null, and any other kind, including a negative one, reports that
 * server creation failed, both through the owner's listener.
 */
package app.functions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Reports connection failures to the owner's listener. invoke always returns Unit.INSTANCE.
 */
public final class ServerCallback implements Function0<Object> {
    // Kinds 0 to 2 do nothing; 3 and above report a connection failure
    public final int kind;
    public final ServerController owner;

    public ServerCallback(ServerController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                ServerController controller = this.owner;
                controller.listener.onConnectionFailed("Video info is null");
                break;
            }
            default: {
                ServerController controller = this.owner;
                controller.listener.onConnectionFailed("Server creation failed");
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Always builds kind 2, so invoke does nothing; value and config are not stored.
     */
    public ServerCallback(ServerController owner, long value, ServerConfig config) {
        this.kind = 2;
        this.owner = owner;
    }

    /**
     * config is not stored; only owner and kind are kept.
     */
    public ServerCallback(ServerController owner, ServerConfig config, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

}
