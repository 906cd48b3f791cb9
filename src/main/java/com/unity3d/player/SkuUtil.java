/*
 * Holds a fixed catalogue of in-app product ids and a price lookup for them. getProList builds the
 * list of ids, and getValue turns one id into a price by comparing it, ignoring case, against a
 * hard-coded chain of ids. The two methods are not linked at run time: an id's price exists only
 * in its getValue branch, so an id with no branch gets a price of 0. Both methods are static and
 * share no state, and each call builds its result from scratch.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class SkuUtil {
    /**
     * Builds a new ArrayList on every call, so a caller may add to or remove from the returned
     * list without changing what later calls return. Order follows the add calls below. Some ids
     * end in a price and some do not, but the list itself never reads that text.
     */
    public static List<String> getProList(){
        List<String> proList=new ArrayList<>();

        // Ids made only of a price, such as "1.99", are matched by getValue as whole strings. So
        // "1.99" gives 1.99, while "1.990" matches no branch and gives 0.
        proList.add("1.99");
        // pirate_island and polar_island have no price in the id. getValue gives them 4.99 and
        // 9.99.
        proList.add("pirate_island");
        proList.add("polar_island");
        proList.add("19.99");
        proList.add("4.99");
        proList.add("49.99");
        proList.add("9.99");
        proList.add("99.99");

        // Ids with a prefix, like new_6.99, are also matched as whole strings. Their price suffix
        // is never parsed: getValue returns the number written in its own branch, 6.99 here.
        proList.add("new_6.99");
        proList.add("persona_4.99");

        // These two ids are added again a few lines down, so the list holds each of them twice.
        // size() counts both copies, and indexOf finds this first one.
        proList.add("sausage_island_5.99");
        proList.add("shark_island_12.99");

        proList.add("ordinary_creature_pack_2.99");
        proList.add("build_event_packs_3.99");
        proList.add("merge_event_packs_4.99");

        proList.add("sausage_island_5.99");
        proList.add("shark_island_12.99");

        // In both the treasure_hunt pair and the speed_up pair, pack1 costs more: 6.99 against
        // 4.99, and 4.99 against 3.99.
        proList.add("treasure_hunt_packs1_6.99");
        proList.add("treasure_hunt_packs2_4.99");
        proList.add("speed_up_packs1_4.99");
        proList.add("speed_up_packs2_3.99");

        proList.add("store_supplies_5.99");

        // getValue prices green_2.99, blue_6.99 and red_15.99 at 2.99, 6.99 and 15.99, the same
        // figures their ids end in.
        proList.add("green_2.99");
        proList.add("blue_6.99");
        proList.add("red_15.99");

        proList.add("order_event_pack1_4.99");
        proList.add("order_event_pack2_3.99");

        // The quick_production pair goes down in price, from 2.99 to 1.99, while the two piao
        // packages go up, 5.99 then 6.99.
        proList.add("quick_production_package1_2.99");
        proList.add("quick_production_package2_1.99");
        proList.add("physical_recovery_package_4.99");
        proList.add("piao_ordinary_physical_strength_package_5.99");
        proList.add("piao_advanced_physical_strength_package_6.99");
        proList.add("weekend_fun_pack_9.99");
        proList.add("buy_extra_pokemon_for_7_days_5.99");

        // getValue prices event_pack1 at 9.99 and event_pack2 at 6.99.
        proList.add("event_pack1_9.99");
        proList.add("event_pack2_6.99");

        proList.add("first1_0.99");
        proList.add("first2_1.99");
        proList.add("first3_2.99");

        // tili3, tili2 and tili1 are added in descending order of their number. getValue prices
        // them at 4.99, 2.99 and 0.99, so a higher number costs more.
        proList.add("tili3");
        proList.add("tili2");
        proList.add("tili1");

        // caiji and jinbijiasu carry no price text; getValue gives them 6.99 and 4.99.
        proList.add("caiji");

        proList.add("jinbijiasu");

        // getValue prices zhuangban1 at 9.99 and zhuangban2 at 6.99.
        proList.add("zhuangban1");
        proList.add("zhuangban2");

        proList.add("anniversary_gift_pack");
        // In getValue, daily_pack_1 to daily_pack_9 cost 3.99, 4.99, 6.99, 5.99, 9.99, 12.99,
        // 19.99, 49.99 and 99.99. The only drop in the sequence is from pack 3 to pack 4.
        proList.add("daily_pack_1");
        proList.add("daily_pack_2");
        proList.add("daily_pack_3");
        proList.add("daily_pack_4");
        proList.add("daily_pack_5");
        proList.add("daily_pack_6");
        proList.add("daily_pack_7");
        proList.add("daily_pack_8");
        proList.add("daily_pack_9");
        proList.add("novice_gift_pack");
        // These ids without a suffix are separate from the suffixed sausage and shark ids above.
        // They are priced at 9.99 and 19.99, not 5.99 and 12.99.
        proList.add("sausage_island");
        proList.add("shark_island");
        proList.add("zoo_newbie_pack");
        proList.add("merge_pack");
        // In both the treasure box/chest pair and the construction/build pair, the _1 id is 6.99
        // and the _2 id is 4.99.
        proList.add("open_treasure_box_package_1");
        proList.add("open_treasure_chest_package_2");
        proList.add("speed_up_construction_package_1");
        proList.add("speed_build_pack_2");
        // getValue prices the growth gift packs at 4.99 for green, 9.99 for blue and 19.99 for
        // red.
        proList.add("green_animal_growth_gift_pack");
        proList.add("blue_animal_growth_gift_pack");
        proList.add("red_animal_growth_gift_pack");
        proList.add("gone_with_the_ordinary_physical_gift_pack");
        proList.add("gone_with_the_wind_advanced_physical_strength_gift_pack");
        proList.add("weekend_play_package");
        proList.add("activity_island_paid_package_1");
        proList.add("activity_island_paid_package_2");
        // first_flush_gift_pack_1 and stamina_supplement_pack_1 both cost 0.99, and stamina_pack_2
        // and stamina_pack_3 cost 2.99 and 5.99.
        proList.add("first_flush_gift_pack_1");
        proList.add("stamina_supplement_pack_1");
        proList.add("stamina_pack_2");
        proList.add("stamina_pack_3");
        proList.add("collection_booster_pack");
        proList.add("gold_coin_accelerator_package");
        // getValue prices whimsy_pack_1 and whimsy_pack_2 at 9.99 and 12.99, and growth_fund at
        // 3.99.
        proList.add("whimsy_pack_1");
        proList.add("whimsy_pack_2");
        proList.add("growth_fund");

        // From here to statue_ascension_bundle_12.99, every id ends in the same figure that
        // getValue returns for it. For example, essence_gift_pack4_49.99 gives 49.99.
        proList.add("voucher_4.99");
        proList.add("essence_gift_pack1_4.99");
        proList.add("essence_gift_pack2_9.99");
        proList.add("essence_gift_pack3_19.99");
        proList.add("essence_gift_pack4_49.99");
        proList.add("character_completion_package_6.99");
        proList.add("immediately_complete_the_package1_1.99");
        proList.add("immediately_complete_the_package2_2.99");
        proList.add("immediately_complete_the_package3_4.99");
        proList.add("immediately_complete_the_package4_12.99");
        proList.add("statue_completion_package_9.99");
        proList.add("event_island_luxury_package_14.99");
        proList.add("order_deluxe_pack_1_5.99");
        proList.add("order_deluxe_pack_2_14.99");
        proList.add("statue_ascension_bundle_12.99");
        proList.add("pass_perks_9.9");




        // The two three-choice groups both start at 1.99. type1 then goes to 2.99 and 4.99, and
        // type2 to 4.99 and 9.99.
        proList.add("type1_three_choice_gift_package1_1.99");
        proList.add("type1_three_choice_gift_package2_2.99");
        proList.add("type1_three_choice_gift_package3_4.99");


        proList.add("type2_three_choice_gift_package1_1.99");
        proList.add("type2_three_choice_gift_package2_4.99");
        proList.add("type2_three_choice_gift_package3_9.99");

        // spin_pay ids carry no price. getValue maps spin_pay1_1 to spin_pay1_6 onto 0.99, 2.99,
        // 5.99, 9.99, 14.99 and 19.99, and spin_pay2_1 to spin_pay2_5 onto 4.99, 9.99, 19.99,
        // 49.99 and 99.99.
        proList.add("spin_pay1_1");
        proList.add("spin_pay1_2");
        proList.add("spin_pay1_3");
        proList.add("spin_pay1_4");
        proList.add("spin_pay1_5");
        proList.add("spin_pay1_6");
        proList.add("spin_pay2_1");
        proList.add("spin_pay2_2");
        proList.add("spin_pay2_3");
        proList.add("spin_pay2_4");
        proList.add("spin_pay2_5");

        // getValue prices value_pack_1 and value_pack_2 at 6.99 and 12.99. The four no_ads passes,
        // from day to annual, cost 0.99, 5.99, 19.99 and 99.99.
        proList.add("value_pack_1");
        proList.add("value_pack_2");
        proList.add("no_ads_day_pass");
        proList.add("no_ads_weekly_pass");
        proList.add("no_ads_monthly_pass");
        proList.add("no_ads_annual_pass");

        // Each of these last three ids ends in the price that getValue returns for it.
        proList.add("event_surprise_pack_5.99");
        proList.add("piggy_bank_4.99");
        proList.add("photo_package_5.99");


        // Only the caller holds a reference to this list, since it was built inside this call.
        return proList;
    }

    /**
     * Compares sku with each known id from top to bottom using equalsIgnoreCase, and returns the
     * price of the first match, so "TILI3" and "tili3" both give 4.99. An id with no branch,
     * including an empty string, leaves p at 0, and the caller gets 0.0 rather than an error. A
     * null sku throws NullPointerException at the first comparison, because equalsIgnoreCase is
     * called on sku itself. Prices are double literals, so 19.99 is the nearest double to that
     * value, not an exact amount in cents.
     */
    public static double getValue(String sku){
        // Every id that matches no branch below returns this 0.
        double p=0;
        // Each test is a whole-string match and the ids in the branches are all distinct, so the
        // order of the branches changes only how many comparisons run, not which price is
        // returned.
        if (sku.equalsIgnoreCase("19.99")) {
            p = 19.99;
        } else if (sku.equalsIgnoreCase("49.99")) {
            p = 49.99;
        } else if (sku.equalsIgnoreCase("9.99")) {
            p = 9.99;
        } else if (sku.equalsIgnoreCase("1.99")) {
            p = 1.99;
        } else if (sku.equalsIgnoreCase("99.99")) {
            p = 99.99;
        } else if (sku.equalsIgnoreCase("persona_4.99")) {
            p = 4.99;
        } else if (sku.equalsIgnoreCase("6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("new_6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("sausage_island_5.99")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("shark_island_12.99")) {
            p = 12.99;
        }else if (sku.equalsIgnoreCase("ordinary_creature_pack_2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("build_event_packs_3.99")) {
            p = 3.99;
        }else if (sku.equalsIgnoreCase("merge_event_packs_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("treasure_hunt_packs1_6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("treasure_hunt_packs2_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("speed_up_packs1_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("speed_up_packs2_3.99")) {
            p = 3.99;
        }else if (sku.equalsIgnoreCase("store_supplies_5.99")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("green_2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("blue_6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("red_15.99")) {
            p = 15.99;
        }else if (sku.equalsIgnoreCase("order_event_pack1_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("order_event_pack2_3.99")) {
            p = 3.99;
        }else if (sku.equalsIgnoreCase("quick_production_package1_2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("quick_production_package2_1.99")) {
            p = 1.99;
        }else if (sku.equalsIgnoreCase("physical_recovery_package_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("piao_ordinary_physical_strength_package_5.99")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("piao_advanced_physical_strength_package_6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("weekend_fun_pack_9.99")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("buy_extra_pokemon_for_7_days_5.99")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("event_pack1_9.99")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("event_pack2_6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("first1_0.99")) {
            p = 0.99;
        }else if (sku.equalsIgnoreCase("first2_1.99")) {
            p = 1.99;
        }else if (sku.equalsIgnoreCase("first3_2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("tili3")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("tili2")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("tili1")) {
            p = 0.99;
        }else if (sku.equalsIgnoreCase("caiji")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("jinbijiasu")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("zhuangban1")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("zhuangban2")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("anniversary_gift_pack")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("pirate_island")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("polar_island")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("daily_pack_1")) {
            p = 3.99;
        }else if (sku.equalsIgnoreCase("daily_pack_2")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("daily_pack_3")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("daily_pack_4")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("daily_pack_5")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("daily_pack_6")) {
            p = 12.99;
        }else if (sku.equalsIgnoreCase("daily_pack_7")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("daily_pack_8")) {
            p = 49.99;
        }else if (sku.equalsIgnoreCase("daily_pack_9")) {
            p = 99.99;
        }else if (sku.equalsIgnoreCase("novice_gift_pack")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("sausage_island")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("shark_island")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("zoo_newbie_pack")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("merge_pack")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("open_treasure_box_package_1")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("open_treasure_chest_package_2")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("speed_up_construction_package_1")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("speed_build_pack_2")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("green_animal_growth_gift_pack")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("blue_animal_growth_gift_pack")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("red_animal_growth_gift_pack")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("gone_with_the_ordinary_physical_gift_pack")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("gone_with_the_wind_advanced_physical_strength_gift_pack")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("weekend_play_package")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("activity_island_paid_package_1")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("activity_island_paid_package_2")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("first_flush_gift_pack_1")) {
            p = 0.99;
        }else if (sku.equalsIgnoreCase("stamina_supplement_pack_1")) {
            p = 0.99;
        }else if (sku.equalsIgnoreCase("stamina_pack_2")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("stamina_pack_3")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("collection_booster_pack")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("gold_coin_accelerator_package")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("whimsy_pack_1")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("whimsy_pack_2")) {
            p = 12.99;
        }else if (sku.equalsIgnoreCase("growth_fund")) {
            p = 3.99;
        }else if (sku.equalsIgnoreCase("voucher_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("essence_gift_pack1_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("essence_gift_pack2_9.99")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("essence_gift_pack3_19.99")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("essence_gift_pack4_49.99")) {
            p = 49.99;
        }else if (sku.equalsIgnoreCase("character_completion_package_6.99")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("immediately_complete_the_package1_1.99")) {
            p = 1.99;
        }else if (sku.equalsIgnoreCase("immediately_complete_the_package2_2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("immediately_complete_the_package3_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("immediately_complete_the_package4_12.99")) {
            p = 12.99;
        }else if (sku.equalsIgnoreCase("statue_completion_package_9.99")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("event_island_luxury_package_14.99")) {
            p = 14.99;
        }else if (sku.equalsIgnoreCase("order_deluxe_pack_1_5.99")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("order_deluxe_pack_2_14.99")) {
            p = 14.99;
        }else if (sku.equalsIgnoreCase("statue_ascension_bundle_12.99")) {
            p = 12.99;
        }else if (sku.equalsIgnoreCase("pass_perks_9.9")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("type1_three_choice_gift_package1_1.99")) {
            p = 1.99;
        }else if (sku.equalsIgnoreCase("type1_three_choice_gift_package2_2.99")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("type1_three_choice_gift_package3_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("type2_three_choice_gift_package1_1.99")) {
            p = 1.99;
        }else if (sku.equalsIgnoreCase("type2_three_choice_gift_package2_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("type2_three_choice_gift_package3_9.99")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("spin_pay1_1")) {
            p = 0.99;
        }else if (sku.equalsIgnoreCase("spin_pay1_2")) {
            p = 2.99;
        }else if (sku.equalsIgnoreCase("spin_pay1_3")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("spin_pay1_4")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("spin_pay1_5")) {
            p = 14.99;
        }else if (sku.equalsIgnoreCase("spin_pay1_6")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("spin_pay2_1")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("spin_pay2_2")) {
            p = 9.99;
        }else if (sku.equalsIgnoreCase("spin_pay2_3")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("spin_pay2_4")) {
            p = 49.99;
        }else if (sku.equalsIgnoreCase("spin_pay2_5")) {
            p = 99.99;
        }else if (sku.equalsIgnoreCase("value_pack_1")) {
            p = 6.99;
        }else if (sku.equalsIgnoreCase("value_pack_2")) {
            p = 12.99;
        }else if (sku.equalsIgnoreCase("no_ads_day_pass")) {
            p = 0.99;
        }else if (sku.equalsIgnoreCase("no_ads_weekly_pass")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("no_ads_monthly_pass")) {
            p = 19.99;
        }else if (sku.equalsIgnoreCase("no_ads_annual_pass")) {
            p = 99.99;
        }else if (sku.equalsIgnoreCase("event_surprise_pack_5.99")) {
            p = 5.99;
        }else if (sku.equalsIgnoreCase("piggy_bank_4.99")) {
            p = 4.99;
        }else if (sku.equalsIgnoreCase("photo_package_5.99")) {
            p = 5.99;
        }
        // Reached with p still 0 when no branch matched. A return of 0 is the only sign that the
        // id is unknown.
        return p;
    }
}
