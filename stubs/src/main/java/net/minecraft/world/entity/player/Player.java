// Stand-in for Minecraft's Player (host stand-in): abilities, food and profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private int abilityUpdates;

    public Player(GameProfile profile) {
        super(profile.getId(), profile.getName(), 1.8F);
        this.profile = profile;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** onUpdateAbilities: the host sends the abilities to the client; counted here. */
    public void m_6885_() {
        abilityUpdates++;
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return foodData;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }
}
