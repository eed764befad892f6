/*
 * Holds one ship's combat state for a row of VoyageMap.shipStats chosen by load(): its tier,
 * bonus, current hit points and whether it is ready. load() must run first, because it fills
 * armor, hit points and tier from the row and marks the ship as not ready until markReady() is
 * called. Combat calls applyHit() to lower hp, and resetHp() or setHp() restore it.
 */
package game.sea;

/**
 * Most values are read live from the shipStats row for kind, so they always follow the table
 * rather than a stored copy.
 */
final class UnitStats {

    /**
     * Row index into VoyageMap.bonusTiers; it starts at -1, which is not a valid row.
     */
    private int     levelIndex = -1;
    private int     damageTaken = 0;
    private int     armor = 0;
    private int     hp = 0;
    /**
     * load() clears this flag and only markReady() sets it again.
     */
    private boolean ready = true;
    private int     bonus = 0;
    private int     kind  = 0;

    public UnitStats() {
    }

    final boolean isReady() {
        return ready;
    }

    final void load(int kind) {
        this.kind = kind;
        // Column 5 is read as a 1-based tier: 3 becomes row 2, and 0 stays row 0.
        this.levelIndex = VoyageMap.shipStats[this.kind][5];
        if (this.levelIndex > 0) {
            this.levelIndex--;
        }
        this.armor = VoyageMap.shipStats[this.kind][1];
        this.hp = VoyageMap.shipStats[this.kind][2];
        this.damageTaken = 0;
        this.ready = false;
    }

    /**
     * Needs load() first, since it indexes bonusTiers with levelIndex.
     */
    final int getDamage() {
        // Damage is the tier multiplier times column 6, the same value getGuns() returns.
        return VoyageMap.bonusTiers[this.levelIndex][0] * VoyageMap.shipStats[this.kind][6];
    }

    final int getLevel() {
        return this.levelIndex;
    }

    final int getGuns() {
        return VoyageMap.shipStats[this.kind][6];
    }

    /**
     * Column 9 minus damageTaken, which load() resets to zero.
     */
    final int getHpLeft() {
        return VoyageMap.shipStats[this.kind][9] - this.damageTaken;
    }

    final int getBonus() {
        return this.bonus;
    }

    final int getHp() {
        return this.hp;
    }

    final int getLostHp() {
        return VoyageMap.shipStats[this.kind][2] - this.hp;
    }

    /**
     * A stored -1 in column 8 is reported as 0.
     */
    final int getSpecial() {
        if (VoyageMap.shipStats[this.kind][8] == -1) {
            return 0;
        }
        return VoyageMap.shipStats[this.kind][8];
    }

    final int getMaxHp() {
        return VoyageMap.shipStats[this.kind][2];
    }

    final int getCargoCapacity() {
        return VoyageMap.shipStats[this.kind][10];
    }

    final int getCrewCapacity() {
        return VoyageMap.shipStats[this.kind][4];
    }

    final int getMinCrew() {
        return VoyageMap.shipStats[this.kind][3];
    }

    final int getPrice() {
        return VoyageMap.shipStats[this.kind][11];
    }

    final int getKind() {
        return this.kind;
    }

    final void resetHp() {
        this.hp = VoyageMap.shipStats[this.kind][2];
    }

    final void setLevel(int level) {
        this.levelIndex = level;
    }

    final void setBonus(int bonus) {
        this.bonus = bonus;
    }

    final void applyHit(int incoming) {
        // 10% of the damage above armor gets through
        int dmg = ((incoming - this.armor) * 10) / 100;
        // Integer division truncates: incoming 150 against armor 50 removes 10 hp, incoming 59
        // removes 0, and incoming below armor gives a negative value that is raised to 0 here.
        if (dmg <= 0) {
                dmg = 0;
        }
        this.hp -= dmg;
    }

    final void setHp(int hp) {
        this.hp = hp;
    }

    final void markReady() {
        this.ready = true;
    }
}
