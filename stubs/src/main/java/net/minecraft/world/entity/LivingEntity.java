// Stand-in for Minecraft's LivingEntity (host stand-in): health and attributes.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class LivingEntity extends Entity {
    private float health;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();

    public LivingEntity(UUID uuid, String name, float height) {
        super(uuid, name, height);
        health = m_21233_();
        attributes.put(Attributes.f_22279_, new AttributeInstance(Attributes.f_22279_));
    }

    /** setHealth */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float getHealth() {
        return health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        // Fixed at 20 in this stub, unlike Minecraft, which reads it from the max-health
        // attribute.
        return 20.0F;
    }

    /** getAttribute */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }
}
