// Stand-in Minecraft 1.12 server (see README).
package net.minecraft.server.v1_12_R1;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A compound held as a Gson object, printed as JSON. */
public class NBTTagCompound {
    private final JsonObject json;

    public NBTTagCompound() {
        this(new JsonObject());
    }

    NBTTagCompound(JsonObject json) {
        this.json = json;
    }

    public void a(NBTTagCompound other) {
        // Nested compounds are replaced whole here, while the server merges them key by key.
        for (Map.Entry<String, JsonElement> entry : other.json.entrySet()) json.add(entry.getKey(), entry.getValue());
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
