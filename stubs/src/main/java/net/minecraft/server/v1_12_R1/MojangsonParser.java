// Stand-in Minecraft 1.12 server (see README).
package net.minecraft.server.v1_12_R1;

import com.google.gson.JsonParser;

/** Reads a compound such as {AlarmClockOwner:"..."} through Gson's lenient parser. */
public class MojangsonParser {

    public static NBTTagCompound parse(String text) {
        return new NBTTagCompound(new JsonParser().parse(text).getAsJsonObject());
    }
}
