/*
 * Builds the spawn lookup table from the loaded spawn config. Each configured mob name is resolved
 * to an entity class through the TYPE in its specification. That entity is then filed under every
 * biome the mob lists, under its world name and, when WorldGuard is loaded, under its region. The
 * ResolvedMap starts empty and is filled in place, and no list in it holds the same entity twice.
 * A mob whose type cannot be resolved is skipped entirely, so it appears under no key at all.
 */
package emp.HellFire.nms.resolver;

import emp.HellFire.Cmobs.CountedError;
import emp.HellFire.Cmobs.CustomMobs;
import emp.HellFire.nms.NMSEntity;
import emp.HellFire.nms.SpawnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;

/**
 * Holds no state; resolve() reads the config and fills a fresh empty map on every call.
 */
public class SpawnResolver {
    
    public static ResolvedMap resolve(){
                ResolvedMap resolvedMap = ResolvedMap.getEmptyMap();
		// Outer keys are mob names; each inner map holds that mob's BIOME, WORLD and, optionally,
		// REGION entries.
		Map<String,HashMap<String,Object>> spawnSettings = CustomMobs.data().getReadConfig();
                
		
                for(String mobName : spawnSettings.keySet()){
                    HashMap<String,Object> data = spawnSettings.get(mobName);
                    //Gather MobSpecific Biome,World and Regions
                    List<Biome> biomes = (List<Biome>) data.get("BIOME");
                    World world = (World) data.get("WORLD");
                    // Stays null without WorldGuard, so the region step at the end is skipped for
                    // every mob.
                    Object region = null;
                    //Regions are only read when WorldGuard is loaded
                    if(CustomMobs.isWorldGuardLoaded()){
                    	region = data.get("REGION");
			
                     // Test if the following region is ILLEGAL | If so --> Clear Object from schedule (no further errors)
			if(region!= null){
                          // The simple class names up the class chain are compared, so a concrete
                          // region counts through its ProtectedRegion superclass. Any other region
                          // type is logged and dropped, and the mob keeps its biome and world entries.
                          Class<?> regionClass = region.getClass();
                          while(regionClass != null && !regionClass.getSimpleName().equals("ProtectedRegion")) regionClass = regionClass.getSuperclass();
                          if(regionClass == null){
                          NMSEntity.mcLogger.info("Illegal Entry in LoadedConfig Entry (" + region.getClass().getSimpleName() + "->>" + mobName + ") Clear Object from Schedule to prevent further Errors.");
                          region = null;
                          NMSEntity.mcLogger.info("Region specifications will no longer be supported for " + mobName);       
                     }
                     }
                    }
                    //Get MobSpecificData (Specificationfile)
                    NMSEntity entity = null;
                    // A null result here leaves entity null, which leads to the skip below.
                    Map<String, Object> preData = CustomMobs.data().getSpecificationProperties(mobName);
                    if(preData != null){
                    	String type = preData.get("TYPE").toString();
                        EntityType entityType = null;
                        try{
                            // A type that SpawnUtils rejects throws CountedError, and continue
                            // then drops this mob before any biome, world or region entry is made.
                            entityType = SpawnUtils.getEntityType(type);
                        }catch(CountedError countedError){
                            System.out.println("Could not load EntityType for " + mobName + "! Skipping Mob..");
                            System.out.println("RawType: " + type);
                            System.out.println("ErrorCode: " + countedError.getErrorCode());
                            continue;
                        }
                        entity = SpawnUtils.getEntityClazz(entityType);
                    }
                    // Entity is null either when no specification exists or when getEntityClazz
                    // returned null; both cases skip the mob.
                    if(entity == null){
                        NMSEntity.mcLogger.info("Could not load Typedata for " + mobName + "! Skipping...");
                        continue;
                    }
                    // Example: BIOME [DESERT, PLAINS] adds the entity to both the DESERT and
                    // PLAINS lists. A later mob resolving to an equal entity is not added again,
                    // because contains() matches it.
                    if(biomes != null && !biomes.isEmpty()){
                        for(Biome biome : biomes){
                            //Unsave Cast!
                            Map<Object,List<NMSEntity>> map = (Map<Object, List<NMSEntity>>) resolvedMap.get("Biome");
                            List<NMSEntity> nmsEntities;
                            if(map.containsKey(biome)){
                                nmsEntities = map.get(biome);
                            }else{
                                nmsEntities = new ArrayList<NMSEntity>();
                            }
                            if(!nmsEntities.contains(entity)){
                                nmsEntities.add(entity);
                            }
                            // Putting the list back is what stores a newly created list; for an
                            // existing key it replaces the list with itself.
                            map.put(biome,nmsEntities);
                        }
                    }else{
                        // A null or empty BIOME list puts the entity in the single shared
                        // NoBiome/NoKey list instead. That list is used directly and must already
                        // exist.
                        List<NMSEntity> entities = (List<NMSEntity>) resolvedMap.get("NoBiome").get("NoKey");
                        if(!entities.contains(entity)){
                            entities.add(entity);
                        }
                    }
                    if(world != null){
                        //Unsave Cast!
                        Map<Object,List<NMSEntity>> map = (Map<Object, List<NMSEntity>>) resolvedMap.get("World");
                        List<NMSEntity> nmsEntities;
                        // Worlds are keyed by name, not by the World object, so two World
                        // instances with the same name share one list.
                        if(map.containsKey(world.getName())){
                            nmsEntities = map.get(world.getName());
                        }else{
                            nmsEntities = new ArrayList<NMSEntity>();
                        }
                        if(!nmsEntities.contains(entity)){
                            nmsEntities.add(entity);
                        }
                        map.put(world.getName(), nmsEntities);
                    }
                    // A region reaches this point only if WorldGuard is loaded and its class chain
                    // includes ProtectedRegion.
                    if(region != null){
                        //Unsave Cast
                        Map<Object,List<NMSEntity>> regionMap = (Map<Object, List<NMSEntity>>) resolvedMap.get("Region");
                        List<NMSEntity> nmsEntityList;
                        // Regions are keyed by the region object itself, so matching entries
                        // depend on its equals and hashCode.
                        if(regionMap.containsKey(region)){
                            nmsEntityList = regionMap.get(region);
                        }else{
                            nmsEntityList = new ArrayList<NMSEntity>();
                        }
                        if(!nmsEntityList.contains(entity)){
                            nmsEntityList.add(entity);
                        }
                        regionMap.put(region,nmsEntityList);
                    }
                }
        // A mob can sit in the Biome or NoBiome part and also under World and Region at the same
        // time.
        return resolvedMap;
    }
    
}
